package com.jalmevik.teamie.model;

import com.jalmevik.teamie.protocol.response.ResponseToPost;

/**
 * The reply to deleting a comment: a status code and its description.
 */
public class CodeDescriptionModel extends ResponseToPost {
}
