/*
 * Applies a loaded product capture response to the count dialog in ConteosViewModel. It does so
 * only if the ticket still matches the view model's capture generation and the open dialog is for
 * the same product. It maps presentations and per-warehouse totals, picks the selected
 * presentation, and rewrites the dialog state in one updateDialogo call. If the dialog asked to
 * confirm on load and capturing is not denied, confirmarCaptura runs after the state update.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoCapturaProductoResponse

/**
 * Aplica la respuesta al dialogo de captura (mapea al estado, defaults, conversor). Si se pide
 * conservar la seleccion y la presentacion previa sigue disponible, se respeta; si no, se resuelve
 * por el codigo leido, la presentacion base o la primera. Si el dialogo pide confirmar al cargar y
 * hay permiso, la captura se manda sola.
 */
internal class ConteosViewModelCargarDatosCaptura2(
    private val ticket: Int,
    private val receiver: ConteosViewModel,
    private val productoId: Long,
    private val seleccionPrevia: Long?,
    private val codigoLeido: String,
    private val presentacionLeidaId: Long?,
    private val incluirCostos: Boolean,
    private val conservarSeleccion: Boolean,
) {
    suspend operator fun invoke(datos: ConteoCapturaProductoResponse) {
        // Respuesta vieja o de otro producto: se ignora.
        if (ticket != receiver.capturaDatosGeneracion) return
        // The dialog may have been closed or switched to another product while the request was in
        // flight, and a null dialog also drops the response.
        if (receiver._uiState.value.captura.dialogo?.productoId != productoId) return
        val pres = datos.presentaciones.orEmpty().map { it.aUi() }
        // Warehouse entries without bodegaId are dropped; a missing name falls back to "Bodega
        // <id>", so id 7 gives "Bodega 7", and missing quantities become zero.
        val bodegas = datos.yaCapturado?.porBodega.orEmpty().mapNotNull { b ->
            val id = b.bodegaId ?: return@mapNotNull null
            CapturaBodegaUi(id = id, nombre = b.bodegaNombre ?: "Bodega $id",
                cantidadBase = b.cantidadBase ?: Decimal.ZERO, capturas = b.capturas ?: 0L)
        }
        val costoBase = datos.costos?.costoReferenciaBase
        // This is set inside the update lambda and read after it, so the automatic send happens
        // only once the new state is in place.
        var enviarYa = false
        receiver.updateDialogo { d ->
            val presel = when {
                // The previous selection is kept only if it was requested and is still in the new
                // list; otherwise the read code decides, then the base presentation, then the
                // first, and an empty list yields null.
                seleccionPrevia != null && conservarSeleccion && pres.any { it.id == seleccionPrevia } ->
                    seleccionPrevia
                else -> receiver.presentacionDeLectura(pres, codigoLeido, presentacionLeidaId)
                    ?: (pres.firstOrNull { it.esBase } ?: pres.firstOrNull())?.id
            }
            // A null permissions block or a null puedeCapturar counts as allowed, and only an
            // explicit false blocks the automatic send.
            enviarYa = d.confirmarAlCargar && (datos.permisos?.puedeCapturar != false)
            // equivalente uses the presel chosen in this same lambda, so it always matches the new
            // selection.
            d.copy(
                productoNombre = datos.nombre ?: d.productoNombre,
                productoCodigo = datos.codigoInterno ?: d.productoCodigo,
                presentaciones = pres,
                presentacionSeleccionadaId = presel,
                cargandoDatos = false,
                mensaje = null,
                enviando = false,
                unidadBaseNombre = datos.unidadBase?.nombre,
                unidadBaseAbreviatura = datos.unidadBase?.abreviatura,
                totalBase = datos.yaCapturado?.totalBase,
                totalCapturas = datos.yaCapturado?.totalCapturas ?: 0L,
                bodegas = bodegas,
                puedeCapturar = datos.permisos?.puedeCapturar ?: true,
                motivoBloqueo = datos.permisos?.motivoBloqueo,
                puedeVerCostos = datos.permisos?.puedeVerCostos ?: false,
                sinCostoReferencia = datos.advertencias?.sinCostoReferencia ?: false,
                noControlaStock = datos.advertencias?.noControlaStock ?: false,
                incluirCostos = incluirCostos,
                costoReferenciaBase = costoBase,
                costosPorPresentacion = receiver.costosPorPresentacion(costoBase, pres),
                equivalente = receiver.equivalenteDe(d.cantidad, pres.find { it.id == presel }),
            )
        }
        if (enviarYa) receiver.confirmarCaptura()
    }
}
