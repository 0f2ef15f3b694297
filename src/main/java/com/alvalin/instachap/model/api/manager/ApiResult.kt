package com.alvalin.instachap.model.api.manager

/** The reply body as a JSON string, as ApiClient's callbacks hand it on. */
typealias ApiResult = String

/** The failure value ApiClient's callbacks hand on: "" or a server MessageCode such as "501". */
typealias GeneralError = String
