/*
 * Implements the timeline listener interface without declaring any members of its own.
 */
package com.velnorel.videoelements;

import com.velnorel.videoelements.timespace.VETimeLine;

public final class TimeLineListener implements VETimeLine.TimeLineListener {
}
