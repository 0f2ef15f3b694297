/*
 * Gives Gson the full List<ImageObject> type for deserializing image lists.
 */
package com.alvalin.instachap.controller.upload

import com.google.gson.reflect.TypeToken
import com.alvalin.instachap.model.ImageObject

class ImageListTypeToken : TypeToken<List<ImageObject>>()
