package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.CajaAperturaItemResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.PreparacionAperturaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.ResumenCierreTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ComprobanteCierre
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ProgresoSubidaVentas
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

/** Estado de la pantalla de apertura y cierre de caja. */
data class AperturaCajaUiState(
    val cajas: List<CajaAperturaItemResponse> = emptyList(),
    val isLoadingCajas: Boolean = false,
    /** True una vez que se cargó la lista de cajas. */
    val cargado: Boolean = false,
    val errorCajas: String? = null,
    val permisoDenegado: Boolean = false,
    val cajaSeleccionadaId: Long? = null,
    /** Caja con turno abierto marcada en la lista, y la que ya se validó para entrar. */
    val cajaAbiertaId: Long? = null,
    val cajaValidada: CajaAperturaItemResponse? = null,
    /** Terminales sin turno activo que se avisan; [esBorradorActual] es parte de la clave del aviso. */
    val terminalesSinTurnoActivo: List<String> = emptyList(),
    val esBorradorActual: Boolean = false,

    val aperturaActiva: AperturaCajaResponse? = null,
    val isLoadingApertura: Boolean = false,
    val errorApertura: String? = null,

    /** Pantalla visible del flujo combinado Apertura+Caja. */
    val pantalla: MiCajaPantalla = MiCajaPantalla.ESTACIONES,
    /** Apertura ajena que se está supervisando (solo lectura). */
    val supervisionAperturaId: Long? = null,

    /** Submit en curso tanto en abrir como en cerrar el turno. */
    val isSubmitting: Boolean = false,

    /** Estado del formulario de abrir caja. */
    val formAbrir: AbrirCajaFormState = AbrirCajaFormState(),

    /** Sub-paso del flujo de abrir. */
    val pasoAbrir: PasoAbrir = PasoAbrir.FORM,
    /** Preparación para abrir. `null` mientras no se cargó. */
    val preparacion: PreparacionAperturaResponse? = null,
    val isLoadingPreparacion: Boolean = false,
    val errorPreApertura: String? = null,
    /** Conteo de efectivo por fuente al abrir. Clave =
     *  `idCuentaFinanciera`; valor = efectivo contado. */
    val conteoApertura: Map<Long, Int> = emptyMap(),

    // Form de cierre.
    val formCerrar: CerrarCajaFormState = CerrarCajaFormState(),
    /** Apertura desde la cual se está cerrando. */
    val cierreAperturaId: Long? = null,
    val cierreCajaLabel: String = "",
    val cierreAdmin: CierreAdminInfo? = null,

    /** Sub-paso del flujo de cierre. Arranca en `FORM`. */
    val pasoCierre: PasoCierre = PasoCierre.FORM,
    /** Resumen del cierre del turno. `null` mientras no se cargó. */
    val resumenCierre: ResumenCierreTurnoResponse? = null,
    val isLoadingResumen: Boolean = false,
    val errorResumenCierre: String? = null,

    /** Fuentes de dinero usadas en el cierre. */
    val fuentesCierre: List<FuenteDineroComboResponse> = emptyList(),

    // ── Conteo de arqueo: arriba = lo REGISTRADO (esperado); abajo = lo DEJADO. ──
    /** Clave = idCuentaFinanciera. Valor = efectivo registrado. */
    val conteoCierre: Map<Long, Int> = emptyMap(),
    /** Clave = idCuentaFinanciera. Valor = efectivo que se deja. */
    val conteoDejado: Map<Long, Int> = emptyMap(),

    /** Si el cierre se hace en modo "LLEVAR efectivo". */
    val modoLlevarCierre: Boolean = true,
    /** Si se muestra la confirmación de cierre. */
    val mostrarConfirmarCierre: Boolean = false,

    /** Comprobante post-cierre. Null mientras no hubo cierre exitoso. */
    val comprobanteCierre: ComprobanteCierre? = null,

    /** Estado de la impresión del cierre. */
    val imprimiendoCierre: Boolean = false,
    val impresionCierreOk: Boolean = false,
    val errorImpresionCierre: String? = null,

    /** Si tras cerrar el turno se debe cerrar la sesión. */
    val logoutAlCerrarTurno: Boolean = false,

    /** True cuando el cierre se abrió desde una caja de trabajo. */
    val cierreDesdeCaja: Boolean = false,
    /** True cuando el cierre se muestra embebido en la caja de trabajo. */
    val cierreEmbebido: Boolean = false,
    /** Cantidad de ventas sin subir. */
    val ventasSinSubir: Int = 0,
    val mostrarVentasSinSubir: Boolean = false,
    /** True mientras se resuelven las ventas sin subir. */
    val resolviendoVentas: Boolean = false,
    /** Progreso de la subida de ventas. Null cuando no hay subida en curso. */
    val progresoSubida: ProgresoSubidaVentas? = null,
) {
}

const val MSG_EXPLICAR_DIFERENCIA =
    "El conteo no cuadra con el sistema. Explica a qué se debe antes de cerrar."

/**
 * Denominaciones de Guatemala en centavos, de mayor a menor.
 */
val DENOMINACIONES_GT: List<Denominacion> = listOf(
    // Billetes
    Denominacion(cents = 20_000, esBillete = true),
    Denominacion(cents = 10_000, esBillete = true),
    Denominacion(cents = 5_000, esBillete = true),
    Denominacion(cents = 2_000, esBillete = true),
    Denominacion(cents = 1_000, esBillete = true),
    Denominacion(cents = 500, esBillete = true),
    // Monedas
    Denominacion(cents = 100, esBillete = false),
    Denominacion(cents = 50, esBillete = false),
    Denominacion(cents = 25, esBillete = false),
    Denominacion(cents = 10, esBillete = false),
    Denominacion(cents = 5, esBillete = false)
)

/** Sumatoria en centavos del conteo (denominación en centavos × cantidad). */
fun totalConteo(conteo: Map<Long, Int>): Long =
    conteo.entries.sumOf { (centavos, cantidad) -> centavos * cantidad }

/** Detalle del conteo: solo las denominaciones con cantidad > 0. */
fun detalleDeConteo(conteo: Map<Long, Int>): List<DetalleEfectivoItem> =
    DENOMINACIONES_GT.mapNotNull { d ->
        val cantidad = conteo[d.cents] ?: 0
        // Zero or negative counts are skipped, and output follows DENOMINACIONES_GT order, largest
        // first. Keys not in that list never appear here, though totalConteo still sums them.
        // Example: 3 of 5_000 gives a subtotal converted from 15_000 centavos.
        if (cantidad <= 0) null
        else DetalleEfectivoItem(
            denominacion = centavosADecimal(d.cents),
            cantidad     = cantidad,
            subtotal     = centavosADecimal(d.cents * cantidad)
        )
    }
