/*
 * Provides the address screen's view binding by reflectively calling the generated static
 * inflate(LayoutInflater) with the activity's inflater, serving as AddressActivity's lazy
 * initializer.
 */
package com.alvalin.instachap.controller.address

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import com.alvalin.instachap.databinding.ActivityAddressBinding

internal class BindingInflater(private val activity: AppCompatActivity) :
    () -> ActivityAddressBinding {
    override fun invoke(): ActivityAddressBinding {
        return ActivityAddressBinding::class.java.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, activity.layoutInflater) as ActivityAddressBinding
    }
}
