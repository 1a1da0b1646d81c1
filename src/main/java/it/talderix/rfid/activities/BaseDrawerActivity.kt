package it.talderix.rfid.activities

import android.view.MenuItem
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import it.talderix.rfid.R

/**
 * Puts the layout given to setContentView inside a DrawerLayout with a NavigationView, which opens
 * from the action bar's home button. A tap on an entry closes the drawer and is handed on to
 * onDrawerItemSelected with the entry's group id and item id.
 */
abstract class BaseDrawerActivity : AppCompatActivity() {

    lateinit var navigationView: NavigationView
    private lateinit var drawerLayout: DrawerLayout

    abstract fun getMenuViewResourceId(): Int

    abstract fun getHeaderViewResourceId(): Int

    protected abstract fun onDrawerItemSelected(groupId: Int, selectedId: Int)

    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_base_drawer)
        layoutInflater.inflate(layoutResID, findViewById<ViewGroup>(R.id.drawer_content), true)

        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.navigation_view)
        navigationView.inflateMenu(getMenuViewResourceId())
        navigationView.inflateHeaderView(getHeaderViewResourceId())
        navigationView.setNavigationItemSelectedListener { item ->
            drawerLayout.closeDrawer(GravityCompat.START)
            onDrawerItemSelected(item.groupId, item.itemId)
            true
        }

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(DrawerArrowDrawable(themedContext))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
