package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoConPresentacionesLocal
import kotlin.math.roundToLong

data class ConsumoInternoUiState(
    // ── Paso del wizard ──
    val paso: PasoConsumoInterno = PasoConsumoInterno.DETALLE,

    // ── Detalle: líneas (productos/presentaciones consumidos) ──
    val lineas: List<LineaConsumoForm> = emptyList(),
    val errorLineas: String? = null,

    // ── Detalle: motivo ──
    val motivos: List<MotivoConsumoInternoResponse> = emptyList(),
    val cargandoMotivos: Boolean = false,
    val motivosError: String? = null,
    val motivoCodigo: String? = null,
    val errorMotivo: String? = null,

    // ── Detalle: descripción y observación ──
    val descripcion: String = "",
    val observacion: String = "",

    // Selector de producto/presentación.
    val mostrarSelectorProducto: Boolean = false,
    val selectorItems: List<ProductoConPresentacionesLocal> = emptyList(),
    val selectorQuery: String = "",
    val selectorLoading: Boolean = false,
    val sinCambios: Boolean = false,
    val productosCargados: Int = 0,
    val sincronizando: Boolean = false,

    /** Línea en edición. */
    val lineaEnEdicion: LineaEnEdicion? = null,

    // ── Confirmar: verificación de stock + envío ──
    val validandoStock: Boolean = false,
    val faltantes: List<FaltanteConsumo> = emptyList(),
    val isSubmitting: Boolean = false,
    val errorGlobal: String? = null,
) {
    /** Motivo del catálogo cuyo código coincide con el elegido. */
    val motivoSeleccionado: MotivoConsumoInternoResponse?
        get() = motivos.firstOrNull { it.codigo == motivoCodigo }

    /** ¿Hay al menos una línea? */
    val hayLineas: Boolean get() = lineas.isNotEmpty()

    /** Ocupado mientras se valida existencia o se envía el consumo. */
    val ocupado: Boolean get() = isSubmitting || validandoStock

    /** En el paso de productos del wizard. */
    val enProductos: Boolean get() = paso == PasoConsumoInterno.PRODUCTOS
}

/**
 * Always gives exactly four decimals. -1.23456 scales to -12346 and becomes "-1.2346"; 0.05
 * becomes "0.0500".
 */
internal fun Double.aDecimal4(): Decimal {
    val escala = 10_000
    val escalada = (this * escala).roundToLong()
    // The sign is taken apart from the digits because for -0.5 (scaled -5000) the integer part is
    // 0, and the raw remainder would yield "0.-5000".
    val signo = if (escalada < 0) "-" else ""
    val abs = kotlin.math.abs(escalada)
    return Decimal("$signo${abs / escala}.${(abs % escala).toString().padStart(4, '0')}")
}

internal fun formatearCantidad(valor: Double): String {
    // Rounds to four decimals, then strips trailing zeros: 2.50 shows "2.5", 3.0 shows "3".
    val redondeado = (valor * 10_000).roundToLong() / 10_000.0
    val s = redondeado.toString()
    // Scientific forms like "1.0E10" are left alone, since trimming zeros would turn them into
    // "1.0E1".
    return if ("E" in s) s else s.trimEnd('0').trimEnd('.')
}
