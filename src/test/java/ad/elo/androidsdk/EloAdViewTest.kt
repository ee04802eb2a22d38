/*
 * Drives EloAdView under Robolectric with a Compose test rule whose clock only moves when a test
 * advances it. Elo is pointed at a MockWebServer, so impression pings arrive there as real HTTP
 * requests. Helpers build ads with distinct ids, compose several of them in one column, read a
 * text's resolved color from its layout result and measure how far a text moves in 2.5 s. Ad ids
 * differ in every test because AdTrackingRegistry lives for the whole process, and a reused id
 * would never fire again.
 */
package ad.elo.androidsdk

import ad.elo.androidsdk.internal.OfferType
import ad.elo.androidsdk.internal.ui.AdImageLoader
import ad.elo.androidsdk.internal.ui.marqueePassDurationMillis
import ad.elo.androidsdk.internal.ui.marqueeScrollDistancePx
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import coil.request.ImageRequest
import coil.request.SuccessResult
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EloAdViewTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val server = MockWebServer()

    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    init {
        // The compose rule launches ComponentActivity, so Robolectric's package manager has to
        // know that activity before the rule starts it.
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        // Elo is a process-wide object, so each test instance points it back at its own fresh
        // server before any view reports an impression.
        Elo.initialize(app, "pub", server.url("/").toString())
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Ad unit "u" and an empty image URL are fixed. The impression URL points at this test's
     * server, so a ping shows up as a request to /imp/<id>.
     */
    private fun ad(id: String, offerType: OfferType? = null, description: String = "About $id") =
        EloAd(id, "u", "Title $id", description, "", "Go $id", "https://shop.test/$id", server.url("/imp/$id").toString(), offerType)

    private fun show(vararg ads: Pair<EloAd, EloAdStyle>) {
        // With auto-advance off, frames, the marquee and the impression dwell only move when a
        // test calls advanceTimeBy, so every time check below is exact.
        compose.mainClock.autoAdvance = false
        compose.setContent { Column { for ((ad, style) in ads) EloAdView(ad, style = style) } }
        // The 100 ms lets the first frames compose and lay out before a test looks at the nodes.
        compose.mainClock.advanceTimeBy(100)
    }

    private fun color(text: String): Color {
        val results = mutableListOf<TextLayoutResult>()
        // GetTextLayoutResult fills the list with the node's current layout, and its style color
        // is the final color after the style and theme are applied.
        compose.onNodeWithText(text).fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(results)
        return results.single().layoutInput.style.color
    }

    /** How far [text] moves left in 2.5 s. */
    private fun scroll(text: String): Float {
        val start = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.x
        // The offset is the node's x position in the root before and after the advance, so a
        // leftward scroll gives a positive result and a still text gives 0.
        compose.mainClock.advanceTimeBy(2_500)
        return start - compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.x
    }

    @Test
    fun showsTheAdAndOpensItsClickUrl() {
        show(ad("show-1") to EloAdStyle.Default, ad("show-2", OfferType.Discount) to EloAdStyle.Default)
        for (text in listOf("Title show-1", "About show-1", "Title show-2", "Discount")) compose.onNodeWithText(text).assertExists()
        // Only the given offer type gets a badge, and an ad with no offer type gets none.
        for (type in listOf(OfferType.FreeTrial, OfferType.Cashback)) compose.onNodeWithText(type.name).assertDoesNotExist()
        compose.onNodeWithText("Go show-1").performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://shop.test/show-1", intent.action to intent.dataString)
    }

    @Test
    fun imageLoaderDecodesSvg() {
        val svg = File(app.cacheDir, "ad.svg").apply { writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="8" height="4"/>""") }
        val load = AdImageLoader.get(app).enqueue(ImageRequest.Builder(app).data(svg).build())
        // The decode runs off the main thread, but the job completes through the main looper, so
        // the loop idles that looper in 10 ms steps until the job is done.
        while (!load.job.isCompleted) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        val image = (load.job.getCompleted() as SuccessResult).drawable
        // The SVG is 8 by 4, so the decoded drawable should keep a width of twice its height.
        assertEquals(image.intrinsicHeight * 2, image.intrinsicWidth)
    }

    @Test
    fun styleColoursTheTexts() {
        show(ad("style-1") to EloAdStyle(titleColor = Color.Red, descriptionColor = Color.Blue, callToActionForeground = Color.Green))
        assertEquals(listOf(Color.Red, Color.Blue, Color.Green), listOf("Title style-1", "About style-1", "Go style-1").map(::color))
    }

    @Test
    fun longDescriptionScrollsOnlyAsMarquee() {
        val long = "A description much wider than its box. ".repeat(8)
        // Both descriptions are far wider than the card and differ only in their prefix, so each
        // can be found by its text. Only the default (Marquee) one should move.
        show(ad("long-1", description = "1 $long") to EloAdStyle.Default,
            ad("long-2", description = "2 $long") to EloAdStyle(descriptionOverflow = EloAdDescriptionOverflow.Truncate))
        assertTrue(scroll("1 $long") > 0f)
        assertEquals(0f, scroll("2 $long"))
    }

    @Test
    fun longDescriptionStaysStillWithAnimationsOff() {
        // An animator duration scale of 0 is the system setting that turns animations off.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val long = "A description much wider than its box. ".repeat(8)
        show(ad("still-1", description = long) to EloAdStyle.Default)
        assertEquals(0f, scroll(long))
    }

    @Test
    fun marqueeRulesAtTheirEdges() {
        // Expected values: 200 against 201 gives 0 and 200 against 202 gives 2, and 200 against
        // 260 gives 60; a zero on either side gives 0.
        val distances = listOf(0 to 100, 200 to 0, 200 to 201, 200 to 202, 200 to 260).map { marqueeScrollDistancePx(it.first, it.second) }
        assertEquals(listOf(0, 0, 0, 2, 60), distances)
        // A distance of 60 with 2f gives one pass of 1000 ms; a distance of 0 or a factor of 0f
        // gives 0.
        assertEquals(listOf(0, 1000, 0), listOf(0 to 2f, 60 to 2f, 60 to 0f).map { marqueePassDurationMillis(it.first, it.second) })
    }

    @Test
    fun impressionFiresOncePerAdIdAfterASecondInView() {
        // Two responses are queued so that a second ping, if one were sent, would be answered and
        // counted instead of failing.
        repeat(2) { server.enqueue(MockResponse()) }
        val ad = ad("seen-1")
        // The copy has the same id as the original, so two views on screen share one impression.
        show(ad to EloAdStyle.Default, ad.copy() to EloAdStyle.Default)
        compose.mainClock.advanceTimeBy(800)
        // At 900 ms of clock time the dwell is not over, so no request should arrive. takeRequest
        // waits in real time, not on the compose clock.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        compose.mainClock.advanceTimeBy(200)
        // One more 200 ms passes the one-second dwell, and the ping goes out on a background
        // coroutine, hence the long wait.
        val ping = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST /imp/seen-1", "${ping.method} ${ping.path}")
        // The second view with the same id must not ping again.
        assertNull(server.takeRequest(500, TimeUnit.MILLISECONDS))
    }
}
