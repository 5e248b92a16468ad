package com.fennora.isop.activity;

/**
 * Used to define Parameters name while sending data to server on both Post Answer and Reply
 */
public final class PostCommentActivityKt {
    /**
     * Multipart part names are sent as written, so changing one renames the request field.
     */
    public static final String ANSWER_MULTIPART = "answer";
    public static final String ANSWER_IMAGE_MULTIPART = "answer_image";
    public static final String REPLY_ANSWER_MULTIPART = "replyanswer";
    public static final String REPLY_ANSWER_IMAGE_MULTIPART = "replyanswer_image";
}
