package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.CapturaPresentacionResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse

const val LIMITE_CAPTURAS = 30

/** Largo máximo de la observación del conteo. */
const val MAX_OBSERVACION_CONTEO = 255

const val LIMITE_CANDIDATOS = 50

/** Convierte la presentación capturada al modelo de UI, con textos por defecto. */
fun CapturaPresentacionResponse.aUi(): ConteoPresentacionUi =
    ConteoPresentacionUi(
        presentacionId,
        nombrePresentacion ?: unidadNombre ?: "Presentación",
        unidadAbreviatura ?: unidadNombre.orEmpty(),
        esBase,
        factorConversion,
        codigosBarras.orEmpty(),
        visibleEnInventario ?: true,
    )

/** Ítems del conteo en estado `RECHAZADO_CON_STOCK`. */
fun ConteoDetalleResponse.rechazados(): List<ConteoItemResponse> =
    items.orEmpty().filter { it.estado == "RECHAZADO_CON_STOCK" }

const val MIN_BUSQUEDA_ITEMS = 3
