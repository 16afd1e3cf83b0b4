/*
 * Answers permission questions in two ways: some methods compare relation-type or privacy numbers
 * against fixed thresholds, and the named checks build a key, sometimes by appending a number,
 * then search the JSON text from MemoryValueUtil.getJson() for that key under the user's role,
 * where a value of 1 means granted.
 */
package com.jalmevik.teamie.util;

import com.jalmevik.teamie.model.TeamModel;

/**
 * @description 权限判断
 */
public class AuthorityUtil {
    /**
     * True only when the current value is strictly greater, so equal values deny: 4 against 4
     * gives false, 5 against 4 gives true.
     */
    public static boolean getAuthority(int currentUserRelationType, int targetRelationType){
        return currentUserRelationType > targetRelationType;
    }

    public static boolean getTeamAdminAuthority(int currentRelationType){
        return currentRelationType >= 32;
    }

    public static boolean getTeamBrowseAuthority(TeamModel teamModel){
        // Browsing is allowed for relation 2 or above, for any team whose private level is 0, or
        // for relation 1 when the level is 1; relation 0 on a level-1 team gets false.
        return teamModel.getRelationType() >= 2 ||
                teamModel.getPrivateLevel() == 0 ||
                (teamModel.getRelationType() == 1 &&
                        teamModel.getPrivateLevel() == 1);
    }

    public static boolean isTeamOwner(int currentUserRelationType){
        return currentUserRelationType == 64;
    }

    public static boolean getSendAuthority(int relationType, int submitReviewType){
        return relationType >= 2 || submitReviewType == 0;
    }

    public static boolean getSubmitAuthority(int relationType, int submitReviewType){
        // Same as getSendAuthority plus one case: relation 1 may submit when submitReviewType is
        // 1, where sending would be refused.
        return relationType >= 2 || submitReviewType == 0 ||
                (submitReviewType == 1 &&
                        relationType == 1);
    }

    public static boolean getBlockFeedAuthority(int currentUserRelationType) {
       return getAuthority(currentUserRelationType, "blockFeed");
    }
    public static boolean getDeleteCommentAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "deleteComment");
    }
    public static boolean getBlockCommentAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "blockComment");
    }
    public static boolean getDeleteTeamAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "deleteTeam");
    }
    public static boolean getBlockTeamAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "blockTeam");
    }
    public static boolean getUpdateTeamAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "updateTeam");
    }
    public static boolean getTransferTeamAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "transferTeam");
    }
    public static boolean getHandleComerAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "invitationAndReplyApplication");
    }

    public static boolean getBlockUserAuthority(int currentUserRelationType) {
        return getAuthority(currentUserRelationType, "blockUser");
    }

    /**
     * 获取将目标用户的关系改为指定的关系的的权限。
     * @param currentUserRelationType 当前用户的关系
     * @param targetRelationType 目标关系
     * @return 是否有权限修改目标
     */
    public static boolean getUpdateRelationAuthority(int currentUserRelationType, int targetRelationType){
        // The key carries the target number, so target 8 searches for "updateRelation8".
        return getAuthority(currentUserRelationType, "updateRelation" + targetRelationType);
    }

    /**
     * 获取查看指定权限的feed的权限
     * @param roleId 当前用户的关系
     * @param privateLevel 权限
     * @return 是否有权限查看
     */
    public static boolean getViewFeedAuthority(int roleId, int privateLevel){
        return getAuthority(roleId, "viewFeed" + privateLevel);
    }

    /**
     * 获取以指定发帖类型发feed的权限
     * @param roleId 当前用户的关系
     * @param submitType 发帖类型
     * @return 是否有权限这么发
     */
    public static boolean getCreateFeedAuthority(int roleId, int submitType){
        return getAuthority(roleId, "createFeed" + submitType);
    }

    /**
     * 获取指定权限等级的发帖是否不需要审核的权限。
     * @param relationType 当前用户的关系
     * @param reviewType 该类型的发帖类型是否需要审核
     * @return 是否有权限发这么发
     */
    public static boolean getPostWithoutReviewAuthority(int relationType, int reviewType){
        return getAuthority(relationType, "postOrSubmit" + reviewType);
    }

    /**
     * Finds the first "role": <id> text and cuts the JSON there, so the key search only sees text
     * from that role onward, then reads from two characters past the key's colon up to the next
     * comma; for "blockFeed": 1, that yields "1" and true.
     */
    private static boolean getAuthority(int currentUserRoleId, String authorityName) {
        String data = MemoryValueUtil.getJson();
        String str = "\"role\": " + currentUserRoleId;
        int index = data.indexOf(str);
        data = data.substring(index, data.length());
        index = data.indexOf(authorityName);
        data = data.substring(index, data.length());
        index = data.indexOf(":");
        // index + 2 skips the colon and one space; the role and key must both be present, since a
        // missing one makes indexOf return -1 and substring throw, and a non-numeric flag makes
        // parseInt throw.
        String hasAuthority = data.substring(index + 2, data.indexOf(","));
        return Integer.parseInt(hasAuthority) == 1;
    }
}
