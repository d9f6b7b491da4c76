/*
 * Drives the Java-facing entry points of FlowKt and the produce and ProducerFlow builders from
 * coroutines run under runBlocking. Each lambda goes through block, which casts it to a plain
 * Function2 so FlowKt can take it. suspendCoroutineUninterceptedOrReturn hands runBlock the test's
 * own continuation. The tests check that values pass in order, that repeats are dropped, and how
 * channels close or are cancelled when a block ends or fails.
 */
package channelflow

import app.flow.awaitClose
import app.flow.produce
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

@Suppress("UNCHECKED_CAST")
class FlowsTest {
    private fun <T> block(b: suspend ProducerScope<T>.() -> Unit) = b as Function2<Any?, Any?, Any?>

    @Test
    fun createFlowSendsBlockValuesAndInterceptDropsRepeats() = runBlocking {
        val flow = FlowKt.createFlow(block<Int> { for (v in listOf(1, 1, 2, 2, 1)) send(v) }) as Flow<Int>
        assertEquals(listOf(1, 1, 2, 2, 1), flow.toList())
        assertEquals(listOf(1, 1, 2, 2, 1), flow.buffer(1).toList()) // fused through create(...)
        val distinct = FlowKt.intercept(flow)
        // Only consecutive repeats go: 1, 1, 2, 2, 1 becomes 1, 2, 1, so the final 1 stays.
        assertEquals(listOf(1, 2, 1), (distinct as Flow<Int>).toList())
        // A flow that is already deduplicated comes back as the same object, not wrapped again.
        assertSame(distinct, FlowKt.intercept(distinct))
    }

    @Test
    fun runBlockEmitsAllThenCancelsChannel() = runBlocking {
        val done = Channel<Int>(2).apply { send(1); send(2); close() }
        val got = mutableListOf<Any?>()
        // The channel is closed with two buffered values, so runBlock emits both and returns once
        // it is drained.
        suspendCoroutineUninterceptedOrReturn<Any?> { FlowKt.runBlock(FlowCollector<Any?> { got += it }, done, it) }
        assertEquals(listOf<Any?>(1, 2), got)

        val open = Channel<Int>(2).apply { send(1); send(2) }
        val failure = runCatching {
            suspendCoroutineUninterceptedOrReturn<Any?> { FlowKt.runBlock(FlowCollector<Any?> { error("stop") }, open, it) }
        }.exceptionOrNull()
        assertEquals("stop", failure?.message)
        assertTrue(open.isClosedForReceive) // cancelled, buffered 2 dropped
    }

    @Test
    fun producerFlowFailsWhenBlockLeavesChannelOpen() = runBlocking {
        assertEquals(listOf(1), ProducerFlow<Int>({ send(1); close() }).toList())
        // The block sends and returns without closing or awaiting close, and this is reported as
        // an IllegalStateException whose message names awaitClose.
        val failure = runCatching { ProducerFlow<Int>({ send(1) }).toList() }.exceptionOrNull()
        assertTrue(failure is IllegalStateException && failure.message!!.contains("awaitClose"))
    }

    @Test
    fun produceClosesOnCompletionAndAwaitCloseRunsOnCancel() = runBlocking {
        var completed = false
        assertEquals(listOf(1, 2), produce<Int>(onCompletion = { completed = true }) { send(1); send(2) }.toList())
        assertTrue(completed)

        var closed = false
        val channel = produce<Int> { send(7); awaitClose { closed = true } }
        assertEquals(7, channel.receive())
        channel.cancel()
        (channel as Job).join()
        // The join above waits for the producer to finish, so the awaitClose block has already run
        // by this check.
        assertTrue(closed)
    }
}
