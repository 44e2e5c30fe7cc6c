/*
 * Builds Retrofit service proxies for the backend API from one shared configuration. init stores
 * the base endpoint, the shared request Param and the log level, and getInstance returns a lazily
 * created shared factory. Every provide method except the GeoIP one goes through createApiService,
 * which picks the configured endpoint, its root form or a caller-given URL, and decides how the
 * request token is attached. Every CommonRequestInterceptor built here holds the same Param
 * object, so setRequestToken changes the token on later requests of services already created.
 */
package com.welsavik.network;

import com.google.gson.Gson;
import com.jakewharton.retrofit.Ok3Client;
import com.welsavik.network.rpc.service.LogOutService;
import com.welsavik.network.rpc.service.PasswordService;
import com.welsavik.network.service.AccountStatementService;
import com.welsavik.network.service.ApplicationService;
import com.welsavik.network.service.AuthService;
import com.welsavik.network.service.CategoryService;
import com.welsavik.network.service.CognitoCredentialService;
import com.welsavik.network.service.DeviceIdentifierService;
import com.welsavik.network.service.DiscoveryService;
import com.welsavik.network.service.EmailService;
import com.welsavik.network.service.GeoIPService;
import com.welsavik.network.service.ImageService;
import com.welsavik.network.service.ItemService;
import com.welsavik.network.service.MailboxService;
import com.welsavik.network.service.MerchantService;
import com.welsavik.network.service.OrderService;
import com.welsavik.network.service.ProductService;
import com.welsavik.network.service.ProviderService;
import com.welsavik.network.service.PurchaseTypeService;
import com.welsavik.network.service.ShipmentService;
import com.welsavik.network.service.ShipperService;
import com.welsavik.network.service.UpdateService;
import com.welsavik.network.service.UserAttestationService;
import com.welsavik.network.service.UserService;
import com.welsavik.network.service.WebPageFilterService;
import com.welsavik.network.service.WebPageService;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;

public class ApiServiceFactory {
    /**
     * Set on the first getInstance call and reused afterwards; it is public, so callers can also
     * replace it directly.
     */
    public static ApiServiceFactory sFactory;
    /**
     * logLevel, mApiEndPoint and mParam stay null until init runs.
     */
    private RestAdapter.LogLevel logLevel;
    private String mApiEndPoint;
    private CommonRequestInterceptor.Param mParam;
    public final String TAG = "ApiServiceFactory";

    public ApiServiceFactory() {
    }

    /**
     * Builds a new RestAdapter on each call, so each proxy gets its own OkHttp client, though all
     * of them share RestHelper's cookie jar and its 180/60-second timeouts. Requests get the
     * common query parameters and the token as injectRequestToken says. Responses pass through
     * ResponseConverter, which turns auth and maintenance replies into dedicated exceptions. str
     * is used as given, bypassing mApiEndPoint.
     */
    public <T> T createApiService(Class<T> cls, String str, CommonRequestInterceptor.InjectRequestToken injectRequestToken) {
        return new RestAdapter.Builder().setLogLevel(this.logLevel).setLog(new AndroidLog("retrofit")).setEndpoint(str).setClient(RestHelper.newOkHttpClient()).setRequestInterceptor(new CommonRequestInterceptor(this.mParam, injectRequestToken)).setConverter(new ResponseConverter(new Gson())).build().create(cls);
    }

    /**
     * Lazily creates the shared factory; init must still be called on it before services that rely
     * on the stored endpoint or Param are built.
     */
    public static ApiServiceFactory getInstance() {
        if (sFactory == null) {
            sFactory = new ApiServiceFactory();
        }
        return sFactory;
    }

    public <T> T createApiService(Class<T> cls, boolean rootEndpoint, CommonRequestInterceptor.InjectRequestToken injectRequestToken) {
        // Fails fast with a NullPointerException carrying this message when init has not stored an
        // endpoint.
        String str = Objects.requireNonNull(this.mApiEndPoint, "mApiEndPoint is null");
        // Root endpoint: drop the "api/v1" path and the "api." host prefix
        if (rootEndpoint) {
            str = str.replace("api/v1", "").replaceAll("//api\\.", "//");
        }
        return createApiService(cls, str, injectRequestToken);
    }

    public String getApiEndPoint() {
        return this.mApiEndPoint;
    }

    /**
     * Replacing the Param here does not affect proxies built earlier, whose interceptors keep the
     * previous object.
     */
    public void init(String str, CommonRequestInterceptor.Param param, RestAdapter.LogLevel logLevel) {
        this.mApiEndPoint = str;
        this.mParam = param;
        this.logLevel = logLevel;
    }

    /**
     * Uses the caller's base URL instead of the configured endpoint, but still needs init for the
     * log level and Param.
     */
    public AccountStatementService provideAccountStatementService(String str) {
        return createApiService(AccountStatementService.class, str, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public ApplicationService provideApplicationService() {
        return createApiService(ApplicationService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    /**
     * No token is attached, since None skips both the header and the query form.
     */
    public AuthService provideAuthService() {
        return createApiService(AuthService.class, false, CommonRequestInterceptor.InjectRequestToken.None);
    }

    public CategoryService provideCategoryService() {
        return createApiService(CategoryService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public CognitoCredentialService provideCognitoCredentialService() {
        return createApiService(CognitoCredentialService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public DeviceIdentifierService provideDeviceIdentifierService() {
        return createApiService(DeviceIdentifierService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    /**
     * Caller-supplied base URL and no token.
     */
    public DiscoveryService provideDiscoveryService(String str) {
        return createApiService(DiscoveryService.class, str, CommonRequestInterceptor.InjectRequestToken.None);
    }

    public EmailService provideEmailService() {
        return createApiService(EmailService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    /**
     * Unlike the others, this client has 3-second read and connect timeouts and does not use
     * RestHelper's cookie jar. Its UnrollRequestInterceptor is built from unrollParam instead of
     * the common parameters and token.
     */
    public GeoIPService provideGeoIPService(String endpoint, String unrollParam) {
        return new RestAdapter.Builder().setLogLevel(this.logLevel).setLog(new AndroidLog("retrofit")).setEndpoint(endpoint).setClient(new Ok3Client(new OkHttpClient.Builder().readTimeout(3, TimeUnit.SECONDS).connectTimeout(3, TimeUnit.SECONDS).build())).setRequestInterceptor(new UnrollRequestInterceptor(unrollParam)).setConverter(new ResponseConverter(new Gson())).build().create(GeoIPService.class);
    }

    public ImageService provideImageService() {
        return createApiService(ImageService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public ItemService provideItemService() {
        return createApiService(ItemService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    /**
     * Targets the root endpoint, with the token in the Authorization header.
     */
    public LogOutService provideLogoutService() {
        return createApiService(LogOutService.class, true, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public MailboxService provideMailboxService() {
        return createApiService(MailboxService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public MerchantService provideMerchantService() {
        return createApiService(MerchantService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public OrderService provideOrderService() {
        return createApiService(OrderService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    /**
     * Targets the root endpoint and sends the token as an rt query parameter rather than a header.
     */
    public PasswordService providePasswordService() {
        return createApiService(PasswordService.class, true, CommonRequestInterceptor.InjectRequestToken.QueryParam);
    }

    public ProductService provideProductService() {
        return createApiService(ProductService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public ProviderService provideProviderService() {
        return createApiService(ProviderService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public PurchaseTypeService providePurchaseTypeService() {
        return createApiService(PurchaseTypeService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public ShipmentService provideShipmentService() {
        return createApiService(ShipmentService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public ShipperService provideShipperService() {
        return createApiService(ShipperService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public UpdateService provideUpdateService() {
        return createApiService(UpdateService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public UserAttestationService provideUserAttestationService() {
        return createApiService(UserAttestationService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public UserService provideUserService() {
        return createApiService(UserService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public WebPageFilterService provideWebPageFilterService() {
        return createApiService(WebPageFilterService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    public WebPageService provideWebPageService() {
        return createApiService(WebPageService.class, false, CommonRequestInterceptor.InjectRequestToken.Header);
    }

    /**
     * Mutates the shared Param in place, so interceptors of services already created send the new
     * token from their next request; init must have run first, or mParam is null.
     */
    public void setRequestToken(String str) {
        this.mParam.setRt(str);
    }
}
