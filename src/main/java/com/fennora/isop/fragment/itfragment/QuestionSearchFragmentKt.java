/*
 * Holds one string constant whose value repeats its own name.
 */
package com.fennora.isop.fragment.itfragment;

public final class QuestionSearchFragmentKt {
    public static final String QUESTION_GANG_SEARCH_PAGE = "QUESTION_GANG_SEARCH_PAGE";
}
