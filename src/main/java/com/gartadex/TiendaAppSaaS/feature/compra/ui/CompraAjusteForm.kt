package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.IntencionAjusteResponse

/**
 * Only the first line is carried over. An unrecognised motivo becomes OTRO. A blank nota number
 * marks the credit note as pending.
 */
fun IntencionAjusteResponse.toAjusteForm(uid: Long) = AjusteProveedorForm(
    uid = uid,
    motivo = MotivoAjusteProveedor.entries.find { it.name == motivo } ?: MotivoAjusteProveedor.OTRO,
    lineaUid = lineas?.firstOrNull()?.compraDetalleId,
    cantidad = lineas?.firstOrNull()?.cantidad?.textoCorto().orEmpty(),
    montoCents = monto.aCentavos(),
    montoEditadoManual = true,
    notaLlegaDespues = notaNumero.isNullOrBlank(),
    notaSerie = notaSerie.orEmpty(),
    notaNumero = notaNumero.orEmpty(),
    comentario = comentario.orEmpty(),
    compraReferenciaId = compraReferenciaId,
    salidaPrevia = salidaPrevia == true,
)

/** Tipos de línea de bonificación. */
private val TIPOS_BONIFICADOS = setOf(
    "BONIFICACION_MISMO_PRODUCTO", "BONIFICACION_GRUPAL",
    "BONIFICACION_CRUZADA", "REGALO", "MUESTRA",
)

/**
 * Líneas a las que puede referirse un ajuste según el motivo.
 * Los motivos sin referencia de línea no listan ninguna.
 */
fun CompraFormState.lineasParaAjuste(motivo: MotivoAjusteProveedor): List<LineaCompraItemForm> =
    when (motivo) {
        // Only bonus-type lines qualify; regular lines never appear for this motivo.
        MotivoAjusteProveedor.BONIFICACION_INCOMPLETA ->
            lineasAjustables.filter { it.tipoLinea in TIPOS_BONIFICADOS }
        MotivoAjusteProveedor.FALTANTE, MotivoAjusteProveedor.DANADO ->
            lineasAjustables
        else -> emptyList()
    }

/**
 * Cantidad que se sugiere recuperar según el motivo. En una bonificación incompleta del mismo
 * producto se usa la cantidad bonificada; en otro caso, la cantidad de la línea.
 */
fun LineaCompraItemForm.cantidadParaAjuste(motivo: MotivoAjusteProveedor): Double =
    if (motivo == MotivoAjusteProveedor.BONIFICACION_INCOMPLETA &&
        tipoLinea == "BONIFICACION_MISMO_PRODUCTO"
    ) {
        // Blank or unparsable text counts as 0.0.
        numeroOrNull(cantidadBonificada) ?: 0.0
    } else {
        numeroOrNull(cantidad) ?: 0.0
    }

/** El ajuste del cierre que ya está usando esta línea, o null si ninguno. */
fun CompraFormState.ajusteQueUsaLinea(uid: Long): AjusteProveedorForm? {
    // An unknown uid yields null rather than failing.
    val linea = lineasForm.find { it.uid == uid } ?: return null
    // Una línea, sus líneas relacionadas y su grupo de bonificación forman un conjunto:
    // un ajuste sobre cualquiera de ellas cuenta para todas.
    val ligadas = buildSet {
        add(uid)
        linea.relacionadoUid?.let { add(it) }
        addAll(lineasForm.filter { it.relacionadoUid == uid }.map { it.uid })
        // Every member of the bonus group counts, including this line itself.
        linea.grupoBonifId?.let { g -> addAll(lineasForm.filter { it.grupoBonifId == g }.map { it.uid }) }
    }
    // Ajustes without a lineaUid never match.
    return ajustesForm.find { it.lineaUid?.let { id -> id in ligadas } == true }
}

/** Cantidad ya recuperada/amortizada por ajustes en esta línea, como leyenda informativa. */
fun CompraFormState.etiquetaAjusteDeLinea(uid: Long): String? {
    // Only ajustes pointing at exactly this uid count, not linked lines as in ajusteQueUsaLinea.
    val ajustes = ajustesForm.filter { it.lineaUid == uid }
    if (ajustes.isEmpty()) return null
    val cantidad = ajustes.sumOf { numeroOrNull(it.cantidad) ?: 0.0 }
    // Cantidades "2" and "" sum to 2.0, so the quantity is shown. A zero sum shows just "En
    // ajuste".
    return if (cantidad > 0) "${cantidad.textoCantidad()} en ajuste" else "En ajuste"
}

/**
 * Builds a read-only form. A missing presentacionId becomes 0 and a missing tipoLinea becomes
 * "REGULAR".
 */
fun CompraDetalleResponse.formParaAjuste(): CompraFormState {
    val saldoCentavos = saldoPendiente.aCentavos()
    val lineasForm = lineas.map { linea ->
        LineaCompraItemForm(
            uid = linea.id,
            productoId = linea.productoId,
            nombreProducto = linea.nombreProducto.orEmpty(),
            presentacionId = linea.presentacionId ?: 0L,
            nombrePresentacion = linea.nombrePresentacion.orEmpty(),
            factorConversion = linea.factorConversion,
            cantidad = linea.cantidad.textoCorto(),
            costoPresentacion = linea.costoUnitario.textoCorto(),
            tipoLinea = linea.tipoLinea ?: "REGULAR",
            grupoBonifId = linea.grupoBonifId,
            cantidadBonificada = linea.cantidadBonificada.textoCorto(),
        )
    }
    return CompraFormState(
        tipoDocumento = tipoDocumento,
        requiereNotaCredito = requiereNotaCredito,
        totalDocumentoCents = saldoCentavos,
        lineasForm = lineasForm,
    )
}
