/*
 * Stand-in for the live-class SDK's raw video data bean (not rebuilt): the stand-in delivers no
 * video data.
 */
package com.threebody.domain;

public class VideoBean {
}
