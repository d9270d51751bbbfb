/*
 * Callback a share confirmation calls after the server reports success.
 */
package com.dranorio.special.pad.dialog;

interface FeedbackImp {
    void callback();
}
