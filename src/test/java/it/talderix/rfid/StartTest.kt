/*
 * Checks that the launcher intent starts TagDiscoveryActivity under TalderixApp, titled SCAN, with
 * a drawer menu that holds the settings entry.
 */
package it.talderix.rfid

import it.talderix.rfid.activities.TagDiscoveryActivity
import it.talderix.rfid.app.TalderixApp

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherStartsTheScanScreenWithItsDrawer() {
        // launch resolves the activity from the manifest's launcher intent, so a change of
        // launcher activity fails here.
        val activity = launch().get()

        assertEquals(TagDiscoveryActivity::class.java, activity.javaClass)
        assertEquals(TalderixApp::class.java, activity.application.javaClass)
        assertEquals("SCAN", activity.supportActionBar!!.title)
        assertNotNull(activity.navigationView.menu.findItem(R.id.action_settings))
    }
}
