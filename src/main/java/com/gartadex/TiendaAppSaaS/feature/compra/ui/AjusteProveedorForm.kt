/*
 * Holds the editable state of one supplier adjustment and turns it into one of two API requests:
 * an intention request and a register request. Both builders trim the comment and turn a blank one
 * into null. Both reuse the same note fields and convert the amount from cents, using zero when it
 * is missing. Each adds at most one line, and only when lineaUid is set and cantidad parses to a
 * positive number; otherwise lineas is empty.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.AjusteLineaRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.IntencionAjusteLineaRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.IntencionAjusteRequest
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.request.RegistrarAjusteCompraRequest

data class AjusteProveedorForm(
    val uid: Long,
    val motivo: MotivoAjusteProveedor = MotivoAjusteProveedor.FALTANTE,
    val lineaUid: Long? = null,
    val cantidad: String = "",
    val montoCents: Long? = null,
    val montoEditadoManual: Boolean = false,
    val notaLlegaDespues: Boolean = true,
    val notaSerie: String = "",
    val notaNumero: String = "",
    val comentario: String = "",
    val compraReferenciaId: Long? = null,
    val salidaPrevia: Boolean = false,
    val fuenteReintegroId: Long? = null
) {

    /**
     * Null while the note is marked as arriving later, so series text typed earlier is not sent;
     * blank text also becomes null.
     */
    private val notaSerieApi: String?
        get() = if (notaLlegaDespues) null else notaSerie.trim().ifBlank { null }

    private val notaNumeroApi: String?
        get() = if (notaLlegaDespues) null else notaNumero.trim().ifBlank { null }

    fun toIntencionRequest(
        enCreacion: Boolean
    ): IntencionAjusteRequest {
        // Text that does not parse, zero or a negative value gives null, and a null here drops the
        // line below.
        val cant = decimalOrNull(cantidad)?.takeIf { it.signum() > 0 }
        // A missing amount is sent as zero rather than null, so 0 and unset look the same to the
        // API.
        val monto = centavosADecimal(montoCents ?: 0L)
        return IntencionAjusteRequest(
            motivo = motivo.name,
            monto = monto,
            comentario = comentario.trim().ifBlank { null },
            notaSerie = notaSerieApi,
            notaNumero = notaNumeroApi,
            compraReferenciaId = compraReferenciaId,
            salidaPrevia = if (motivo == MotivoAjusteProveedor.CAMBIOS && salidaPrevia) true else null,
            lineas = listOfNotNull(
                lineaUid?.let { lineaId ->
                    cant?.let {
                        // While creating without a reference purchase, the line is identified by its uid as text
                        if (enCreacion && compraReferenciaId == null) {
                            IntencionAjusteLineaRequest(
                                lineaLocalId = lineaId.toString(),
                                cantidad = it,
                                monto = monto
                            )
                        } else {
                            // With a reference purchase, or when not creating, the uid is sent as
                            // the purchase detail id.
                            IntencionAjusteLineaRequest(
                                compraDetalleId = lineaId,
                                cantidad = it,
                                monto = monto
                            )
                        }
                    }
                }
            )
        )
    }

    /**
     * When conReintegro is false, fuenteReintegroId is sent as null even if a source is stored;
     * compraReferenciaId and salidaPrevia are never sent here.
     */
    fun toRegistrarRequest(
        conReintegro: Boolean
    ): RegistrarAjusteCompraRequest =
        RegistrarAjusteCompraRequest(
            motivo = motivo.name,
            monto = centavosADecimal(montoCents ?: 0L),
            comentario = comentario.trim().ifBlank { null },
            notaSerie = notaSerieApi,
            notaNumero = notaNumeroApi,
            lineas = listOfNotNull(
                lineaUid?.let { lineaId ->
                    decimalOrNull(cantidad)?.takeIf { it.signum() > 0 }?.let {
                        // The line repeats the header amount rather than a separate per-line
                        // value.
                        AjusteLineaRequest(lineaId, it, centavosADecimal(montoCents ?: 0L))
                    }
                }
            ),
            fuenteReintegroId = if (conReintegro) fuenteReintegroId else null
        )
}
