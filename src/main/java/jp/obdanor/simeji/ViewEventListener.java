/*
 * Callback through which a view forwards a FeedbackManager.FeedbackEvent.
 */
package jp.obdanor.simeji;

public interface ViewEventListener {
    public void onFireFeedbackEvent(FeedbackManager.FeedbackEvent event);
}
