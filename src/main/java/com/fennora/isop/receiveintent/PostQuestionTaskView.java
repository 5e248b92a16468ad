/*
 * Callbacks a view implements to show progress and report a successful post.
 */
package com.fennora.isop.receiveintent;

public interface PostQuestionTaskView {
    void showProgress();

    void hideProgress();

    void onPostSuccess(String message);
}
