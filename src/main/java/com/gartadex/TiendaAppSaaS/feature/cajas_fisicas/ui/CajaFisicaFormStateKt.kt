/*
 * Maps a fetched register into an editable form state and fills in defaults for missing fields.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaResponse

internal const val MAX_CODIGO_CAJA = 20

internal const val MAX_TEXTO_CAJA = 100

internal fun CajaFisicaResponse.toFormState():CajaFisicaFormState{
    // A missing mode falls back to FLEXIBLE and seeds both the original and editable mode, so the
    // form starts unchanged.
    val tipo = modoDispositivo?:"FLEXIBLE"
    // A blank UUID becomes null here, so the original is null while the editable field is empty.
    val uuid = dispositivoUuid?.takeIf { it.isNotBlank() }
    return CajaFisicaFormState(
        codigo = codigo,
        nombre = nombre,
        ubicacionDescriptiva = ubicacionDescriptiva.orEmpty(),
        modoDispositivoOriginal = tipo,
        modoDispositivo = tipo,
        dispositivoUuid = uuid.orEmpty(),
        nombreDispositivo = dispositivoNombre.orEmpty(),
        dispositivoUuidOriginal = uuid,
        permiteEfectivo = permiteEfectivo?:true,
        fuenteEfectivoId = fuenteEfectivoId,
        permiteTarjeta = permiteTarjeta?:false,
        fuenteTarjetaId = fuenteTarjetaId,
        permiteTransferencia = permiteTransferencia?:false,
        fuenteTransferenciaId = fuenteTransferenciaId
    )

}
