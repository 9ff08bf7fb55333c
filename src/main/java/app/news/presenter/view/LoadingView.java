/*
 * A single callback that switches a view's loading state on or off.
 */
package app.news.presenter.view;

public interface LoadingView {
    void setLoading(boolean loading);
}
