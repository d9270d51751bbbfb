/*
 * Holds a feedback task's finished flag together with its resource and template; it does no
 * parsing of its own.
 */
package com.dranorio.special.pad.data.bean;

public class FeedbackTask extends CommenData {
    public boolean isFinish = false;

    public ActiveResource activeResource;

    public FeedbackTemplate feedbackTemplate;

    public FeedbackTask() {
    }
}
