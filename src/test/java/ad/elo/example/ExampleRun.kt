package ad.elo.example

import ad.elo.androidsdk.Elo
import ad.elo.androidsdk.EloAd
import ad.elo.androidsdk.EloAdView
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The example app: shows the ad server's ad for one ad unit. */
class ExampleActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Elo.initialize(this, "example-publisher", intent.getStringExtra("baseUrl")!!)
        val adUnit = intent.getStringExtra("adUnit")!!
        setContent {
            var ad by remember { mutableStateOf<EloAd?>(null) }
            LaunchedEffect(adUnit) { ad = Elo.loadAd(adUnit) }
            ad?.let { EloAdView(it, Modifier.padding(16.dp)) }
        }
    }
}

/**
 * Starts [ExampleActivity] under Robolectric against the ad server at -Delo.baseUrl for the ad
 * unit -Delo.adUnit, keeps the ad on screen past the impression's one-second dwell and prints the
 * screen's texts.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    @Test
    fun run() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ExampleActivity::class.java)
            .putExtra("baseUrl", System.getProperty("elo.baseUrl", "http://127.0.0.1:8080/"))
            .putExtra("adUnit", System.getProperty("elo.adUnit", "home-banner"))
        val activity = Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
        val root = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0) as RootForTest
        fun texts() = root.semanticsOwner.getAllSemanticsNodes(false)
            .flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        val looper = shadowOf(Looper.getMainLooper())
        for (wait in 1..100) if (texts().isEmpty()) { Thread.sleep(100); looper.idle() }
        // The impression's dwell is timed in real time here, and ends on the main looper.
        repeat(20) { Thread.sleep(100); looper.idleFor(Duration.ofMillis(100)) }
        println("On screen:\n  " + texts().joinToString("\n  "))
    }
}
