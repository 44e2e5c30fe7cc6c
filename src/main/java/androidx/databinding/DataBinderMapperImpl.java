package androidx.databinding;

/**
 * The mapper that DataBindingUtil loads by this name. It holds the app's mapper, which brings in
 * the auth, amazon, common, network and base-adapter mappers through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.welsavik.DataBinderMapperImpl());
  }
}
