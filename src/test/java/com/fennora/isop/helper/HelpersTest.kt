/*
 * Checks three helpers: time parsing and formatting of server strings, item identity in the shared
 * DiffUtil callbacks, and the network check without a context.
 */
package com.fennora.isop.helper

import com.fennora.isop.optimization.questionlist.model.Questions
import com.fennora.isop.studygang.model.GangData
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class HelpersTest {
    private inline fun <reified T> json(s: String) = Gson().fromJson(s, T::class.java)

    @Test
    fun serverTimesAreOnTheTwentyFourHourClock() {
        assertEquals("12:30 PM", Utils.getTime("2024-03-01 12:30:00"))
        // An hour apart gives 3,600,000, so getTimeInSecond returns milliseconds.
        assertEquals(3600000L, Utils.getTimeInSecond("2024-03-01 12:30:00") - Utils.getTimeInSecond("2024-03-01 11:30:00"))
    }

    @Test
    fun rowsWithOtherIdsUnsetAreDistinctItems() {
        val diff = CommonDiffUtils.INSTANCE
        // Each JSON row sets only its own id, so rows must differ on q_id or gang_id alone.
        assertFalse(diff.questionDiffCallback.areItemsTheSame(json<Questions>("""{"q_id":"1"}"""), json("""{"q_id":"2"}""")))
        assertFalse(diff.gangDiffCallback.areItemsTheSame(json<GangData>("""{"gang_id":"1"}"""), json("""{"gang_id":"2"}""")))
    }

    @Test
    fun noContextMeansNoNetwork() = assertFalse(Api.isInNetwork(null))
}
