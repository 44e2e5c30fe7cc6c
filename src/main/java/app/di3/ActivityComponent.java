/*
 * Empty activity-scoped interface with no members, implemented by ActivityComponentImpl.
 */
package app.di3;

import com.welsavik.common.di.PerActivity;

@PerActivity
public interface ActivityComponent {
}
