package com.gartadex.TiendaAppSaaS.feature.empleados.data.repository

import com.gartadex.TiendaAppSaaS.core.network.SafeApiCall

/** Las llamadas de este repositorio nombran la etiqueta `operacion`; SafeApiCall la llama `tag`. */
internal suspend fun <T> SafeApiCall.execute(operacion: String, block: suspend () -> T): T =
    execute(tag = operacion, block = block)

internal suspend fun <T> SafeApiCall.executeGet(operacion: String, block: suspend () -> T): T =
    executeGet(tag = operacion, block = block)
