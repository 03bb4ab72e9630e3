/*
 * Shows up to three sign-on site cards and reports taps by their position. showSites hides any
 * card beyond the list's size and loads each shown card's logo from the matching entry. Each
 * card's click listener passes its index (0, 1 or 2) to the callback set through
 * setOnSitePressedListener, so the host maps the index back to its own list.
 */
package com.fenlevan.scorpionapp.ui.login.login.singlesignon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Site
import com.melratec.utils.load
import com.melratec.utils.setVisible

class LoginSingleSignOnFragment : Fragment() {

    /**
     * Holds the host's callback; while it is null, taps on the cards are ignored.
     */
    private var onSitePressed: ((Int)->Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.login_single_sign_on, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CardView>(R.id.site1Card).setOnClickListener { onSitePressed?.invoke(0) }
        requireView().findViewById<CardView>(R.id.site2Card).setOnClickListener { onSitePressed?.invoke(1) }
        requireView().findViewById<CardView>(R.id.site3Card).setOnClickListener { onSitePressed?.invoke(2) }
    }

    fun setOnSitePressedListener(listener: (Int)->Unit) {
        onSitePressed = listener
    }

    /**
     * Cards past the end of the list stay hidden, so with two sites card 3 is hidden and only
     * logos 1 and 2 load; entries after the third are not shown here.
     */
    fun showSites(sites: List<Site>) {
        requireView().findViewById<CardView>(R.id.site1Card).setVisible(sites.isNotEmpty())
        requireView().findViewById<CardView>(R.id.site2Card).setVisible(sites.size > 1)
        requireView().findViewById<CardView>(R.id.site3Card).setVisible(sites.size > 2)
        if (sites.isNotEmpty()) requireView().findViewById<ImageView>(R.id.site1Image).load(sites[0].logoUrl)
        if (sites.size > 1) requireView().findViewById<ImageView>(R.id.site2Image).load(sites[1].logoUrl)
        if (sites.size > 2) requireView().findViewById<ImageView>(R.id.site3Image).load(sites[2].logoUrl)
    }

}
