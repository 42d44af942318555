/*
 * Shares the broadcast action and extra key that FeedbackSender uses, plus a receiver for the JSON
 * text.
 */
package ru.mellelia.android.client.handler;

public interface FeedbackHandler {

    String ACTION_FEEDBACK = "ru.mellelia.android.driver.ACTION_FEEDBACK";
    String KEY_FEEDBACK_OBJ= "feedbackObj";

    void sendFeedback(String feedback);
}
