/*
 * Enumerates three row kinds: Title, Item and Service.
 */
package com.alvalin.instachap.model;

public enum FactorType {
    Title,
    Item,
    Service
}
