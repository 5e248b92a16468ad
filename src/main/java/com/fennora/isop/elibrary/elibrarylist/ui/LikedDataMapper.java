/*
 * Switch map function that picks a data source's like-result LiveData, so the view model's like
 * stream follows the current source.
 */
package com.fennora.isop.elibrary.elibrarylist.ui;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;

import com.fennora.isop.optimization.questionlist.model.GeneralResponse;

final class LikedDataMapper<I, O> implements Function<YoutubeDataSource, LiveData<GeneralResponse>> {
    public static final LikedDataMapper INSTANCE = new LikedDataMapper();

    @Override
    public final LiveData<GeneralResponse> apply(YoutubeDataSource it) {
        return it.getLikedData();
    }
}
