/*
 * Receives text to display; StaticPagePresenter passes the raw settings page response here.
 */
package app.news.presenter.view;

public interface MessageView {
    void showMessage(String message);
}
