/*
 * Has no fields or methods, so only its type carries any meaning.
 */
package com.evvaNix.MeetingEvent;

public class LiveMemberChangeEvent {
}
