/*
 * Pairs a key text and a value text with a FactorType tag.
 */
package com.alvalin.instachap.model

data class FactorDomain(val key: CharSequence, val value: CharSequence, val type: FactorType)
