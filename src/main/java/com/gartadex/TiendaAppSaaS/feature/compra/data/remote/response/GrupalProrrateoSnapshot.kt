package com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.DecimalSerializer
import kotlinx.serialization.Serializable

/**
 * Snapshot del prorrateo grupal.
 */
@Serializable
data class GrupalProrrateoSnapshot(
    val rol: String? = null,
    val modo: String? = null,
    @Serializable(with = DecimalSerializer::class) val costoUnitarioAjustado: Decimal? = null,
    // Todos los campos son nullable y opcionales: un JSON al que le falten se sigue decodificando.
    @Serializable(with = DecimalSerializer::class) val costoUnitarioMezclado: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val baseAjustada: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val totalBase: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val totalBaseNeto: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val totalBonusRef: Decimal? = null,
    @Serializable(with = DecimalSerializer::class) val totalUnidades: Decimal? = null,
)
