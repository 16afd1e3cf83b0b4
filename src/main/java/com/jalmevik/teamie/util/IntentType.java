/*
 * Gives each intent target, mostly push-notification destinations, a short code carried in
 * intents, e.g. the "Flag" extra JurisdictionUtil sends.
 */
package com.jalmevik.teamie.util;

public enum IntentType {
    ApnsToCommentPage((short)1),
    ApnsToLikePage((short)2),
    ApnsToNotificationPage((short)3),
    ApnsToInviteCodePage((short)4),
    ApnsToNewFollowerPage((short)6),
    ApnsToNewMemberPage((short)7),
    ApnsToTeamPage((short)8),
    ApnsToFeedPage((short)9),
    ApnsHXNotification((short)10),
    ResetMainPages((short)5);

    IntentType(short value) {
        this.value = value;
    }

    private short value;

    public short getValue()
    {
        return value;
    }

    /**
     * Changes this constant's code for the whole process, including valueOf lookups.
     */
    public void setValue(short value)
    {
        this.value = value;
    }

    /**
     * Scans all constants in turn and returns null for an unmatched code such as 11.
     */
    public static IntentType valueOf(short value)
    {
        for (IntentType e : IntentType.values())
        {
            if (value == e.getValue())
            {
                return e;
            }
        }
        return null;
    }
}
