package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain

/**
 * Config de ventas resuelta del negocio (sección Configurar → Ventas).
 * Cada campo trae su default cuando no se indica.
 */
data class ConfiguracionVentas(
    /** Piso en % bajo el costo. */
    val margenMinimo: Int = 10,
    /** Ganancia default en %. */
    val margenDefault: Int = 30,
    /** Redondeo resuelto: el escalón MÁS FINO elegido entre tipoRedondeo[]. */
    val redondeo: TipoRedondeo = TipoRedondeo.ENTERO,
    /**
     * Set de escalones DISPONIBLES (tipoRedondeo[] del backend, ya validado y
     * deduplicado por el mapper). El redondeo se computa SIEMPRE a `redondeo`
     * (el más fino); `escalones` solo GOBIERNA qué escalones se PUEDEN aplicar.
     * El mapper deriva `{ENTERO}` cuando tipoRedondeo viene vacío → default legacy.
     */
    val escalones: Set<TipoRedondeo> = setOf(TipoRedondeo.ENTERO),
    /** Mostrar el botón "costos" por producto en el ticket. */
    val mostrarBotonCostos: Boolean = true,
    /** Autorrellenar el COBRO con el total del pedido. */
    val autorellenarEfectivo: Boolean = true,
    /** Auto-seleccionar a CONSUMIDOR FINAL como cliente por defecto. */
    val autoSeleccionarCf: Boolean = true,
    /**
     * Qué pasa al agregar un producto ya presente: "INCREMENTAR" (suma) o
     * "MANTENER" (deja duplicado).
     */
    val comportamientoDuplicado: String = "INCREMENTAR",
    /** Orden de las presentaciones en el picker: PRECIO_ASC/DESC, NOMBRE_ASC/DESC, CREADO_ASC/DESC. */
    val ordenPresentaciones: String = "PRECIO_ASC",
    /** Mostrar el sello GANANCIA/DESCUENTO en el modal de detalle de venta. */
    val mostrarSelloDetalle: Boolean = false,
    /** Formato default al compartir: TICKET, DETALLADO o FULL_TEXTO. */
    val formatoCompartir: String = "TICKET",
    /**
     * Tipo de cobro de las ventas del POS (al cerrar pedido): "DIRECTA" (cobran
     * al vender, default), "ESPERA" (quedan EN_ESPERA y se cobran después) o
     * "MANUAL" (quedan PENDIENTE y se gestionan en Pedidos).
     */
    val tipoVenta: String = "DIRECTA",
    /** Máximo de ventas guardadas localmente por dispositivo. 0 = SIN límite (default). */
    val maxVentasLocal: Int = 0,
    /**
     * Si true, el máximo por dispositivo [maxVentasLocal] también se guarda en
     * la config de LA SUCURSAL PRINCIPAL.
     */
    val guardarLocalPrincipal: Boolean = false,
    /**
     * Al cerrar TODOS los turnos del dispositivo, si true cierra la sesión y
     * vuelve al Login (no solo a Home).
     */
    val logoutAlCerrarTurno: Boolean = false,
)
