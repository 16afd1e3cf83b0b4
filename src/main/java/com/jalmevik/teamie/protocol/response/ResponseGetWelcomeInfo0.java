/*
 * Holds two public int fields that carry no JSON key annotations.
 */
package com.jalmevik.teamie.protocol.response;

public class ResponseGetWelcomeInfo0 {
    public int needsInviteCode;
    public int sumOfUserSignedUp;
}
