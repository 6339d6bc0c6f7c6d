/*
 * Holds the whole payment screen as one immutable value and derives every decision from it: change
 * and balances, blocked payment methods and their reasons, the credit checklist, the validation
 * message, and whether the sale may be confirmed or saved on the device. Amounts are Long
 * centavos. enQ turns them into currency text, and fechaVisible reorders dash-separated dates for
 * display. The view model swaps in copies and reads these getters at each decision, so derived
 * values are recomputed on every read. puedeConfirmar and mensajeValidacion walk the same
 * per-method checks, but credit has no message of its own and is judged through requisitosCredito
 * instead.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.ItemPedidoUiModel
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.EstadoImpresion
import java.math.BigDecimal

/**
 * Display name given to a Consumidor Final customer when it is restored from the local order
 * header.
 */
const val LABEL_CONSUMIDOR_FINAL = "Consumidor Final"

/** Formatea un importe en centavos como moneda con símbolo. */
fun Long.enQ(): String {
    // BigDecimal.valueOf(n, 2) moves the decimal point two places left, so 12345 becomes "123.45"
    // and -5 becomes "-0.05" before the currency formatting adds the symbol.
    val valor = BigDecimal.valueOf(this, 2).toPlainString()
    return Decimal(valor).formatCurrencyWithSymbol()
}

/**
 * Convierte una fecha "yyyy-MM-dd" a "dd/MM/yyyy" para mostrarla al usuario.
 * Si no tiene ese formato, se devuelve tal cual; si está en blanco, devuelve "".
 */
fun String.fechaVisible(): String {
    if (isBlank()) return ""
    // Destructuring takes the first three dash-separated parts and prints them in reverse order.
    // With fewer than three parts, component3 throws, and runCatching turns that into the
    // unchanged input. Any parts after the third are dropped.
    return runCatching {
        val (y, m, d) = split("-")
        "$d/$m/$y"
    }.getOrDefault(this)
}

@Immutable
data class PagoUiState(
    val total: Long = 0,
    val items: List<ItemPedidoUiModel> = emptyList(),
    val esCotizacion: Boolean = false,
    val esBorrador: Boolean = false,
    val tipoDocumento: TipoDocumento = TipoDocumento.VENTA,
    val usaFel: Boolean = false,
    val felCambiaria: Boolean = true,
    val felConsultaNit: Boolean = true,
    val felCertificadorNombre: String = "tu certificador",

    val clienteId: Long? = null,
    val clienteBusqueda: String = "",
    val clienteNombre: String = "",
    val clienteNit: String = "",
    val clienteTipoCliente: String = "",
    val clienteSegmento: String? = null,
    val clienteTelefono: String = "",
    val clienteCorreo: String = "",
    val clienteConfirmado: Boolean = false,
    val crearClienteFel: Boolean = false,
    val esClienteCF: Boolean = false,
    val clienteAliasCF: String = "",
    val autoSeleccionarCF: Boolean = true,
    val sugerencias: List<ClienteSugerenciaUiModel> = emptyList(),

    val clienteInfoPago: ClienteInfoPagoUiModel? = null,
    val cargandoClienteInfo: Boolean = false,
    val creditoBloqueado: Boolean = false,

    val metodoPago: MetodoPago? = MetodoPago.CONTADO,
    val esMixto: Boolean = false,
    val pagos: List<EntradaPago> = emptyList(),
    val montoRecibido: Long? = null,
    val montoAbono: Long? = null,
    val montoRecibidoAbono: Long? = null,
    val abonoFecha: String = "",
    val creditoFecha: String = "",
    val ultimos4: String = "",
    val autorizacion: String = "",
    val referencia: String = "",
    val transferenciaFecha: String = "",
    val posListaCargando: Boolean = false,
    val posListaOffline: Boolean = false,
    val soloGuardarLocal: Boolean = false,
    val sinTurnoCaja: Boolean = false,
    val cargandoNit: Boolean = false,
    val errorNit: String? = null,

    val cotizacionVencimiento: String = "",
    val nombreReferencia: String = "",
    val tipoVenta: TipoVenta = TipoVenta.DIRECTA,
    val direccionEntrega: String = "",
    val observacion: String = "",
    val comentario: String = "",

    val inicializado: Boolean = false,
    val procesando: Boolean = false,
    val validandoStock: Boolean = false,
    val stockFaltantes: List<FaltanteDetalle> = emptyList(),
    val error: String? = null,
    val errorSinConexion: Boolean = false,
    val resultado: ResultadoPago? = null,

    // ── POS de escritorio: impresión / envío del recibo ──────────────────────
    val ventaDetalleCompleto: VentaDetalleResponse? = null,
    val impresion: EstadoImpresion = EstadoImpresion.Idle,
    val generandoCompartir: Boolean = false,
    val compartir: DocumentoCompartible? = null,
    val errorCompartir: String? = null,
    val avisoCompartir: Pair<Boolean, String>? = null,
    val avisoEnviado: String? = null,

    // ── Campos que usa el PagoViewModel ──────────────────────────────────────
    val fecha: String = "",
    val desdePedidos: Boolean = false,
    val esBuscandoClientes: Boolean = false,
    val clienteNuevoNombre: String = "",
    val clienteNuevoTelefonoNit: String = "",
    val clienteNuevoTelefono: String = "",
    val clienteNuevoCorreo: String = "",
    val clienteNuevoDireccion: String = "",
    val clienteBusquedaMostrarForm: Boolean = false,
    val clienteNuevoDesdeFel: Boolean = false,
    val clienteSeleccionadoEncontrado: Boolean = false,
    val modoOperacion: String = "",
    val mostrarRegistroCliente: Boolean = false,
    val datosFiscalRequeridos: List<String> = emptyList(),
    val nitBusqueda: String = "",
    val pagoConfirmado: Boolean = false,
    val pagosRegistrados: List<EntradaPago> = emptyList(),
    val receptorListo: Boolean = false,
    val fiscalUsuario: String? = null,
    val fiscalPassword: String? = null,
    val persistiendoFiscal: Boolean = false,
    val errorFEL: String? = null,
    val excepcionFiscal: String? = null,
    val receptorDreamsId: String? = null,
    val pendingClienteId: Long? = null,
    val fallbackOfflineMotivo: String? = null,
    val mostrarFallbackOffline: Boolean = false,
    val intentoGuardarLocalBloqueado: String? = null,
    val mostrarDialogoGuardarLocal: Boolean = false,
) {
    // Cash change is received minus total, floored at 0. For example, 15000 received on 12345
    // gives 2655, and an empty amount gives 0.
    val cambio: Long get() = ((montoRecibido ?: 0) - total).coerceAtLeast(0)

    // Change on the down payment alone, for example 5000 received for a 3000 abono gives 2000.
    val cambioAbono: Long get() = ((montoRecibidoAbono ?: 0) - (montoAbono ?: 0)).coerceAtLeast(0)

    // Share of the total paid up front, clamped to 0..1. For example, 2500 on 10000 gives 0.25. A
    // zero total gives 0 instead of dividing by zero.
    val abonoPct: Float get() = if (total > 0) ((montoAbono ?: 0).toDouble() / total).coerceIn(0.0, 1.0).toFloat() else 0f

    // Balance left after the abono, for example 10000 minus 2500 is 7500. It is never negative.
    val abonoSaldo: Long get() = (total - (montoAbono ?: 0)).coerceAtLeast(0)

    // Empty split amounts count as 0.
    val sumaPagos: Long get() = pagos.sumOf { it.monto ?: 0L }

    // Requires an exact match with the total: 6000 + 4000 on 10000 balances, but 6000 + 3999 does
    // not.
    val mixtoBalanceado: Boolean get() = esMixto && sumaPagos == total

    // True while no receptor is confirmed and Consumidor Final will not be chosen automatically.
    val faltaElegirReceptor: Boolean get() = !clienteConfirmado && !autoSeleccionarCF

    // Consumidor Final, or a receptor not yet confirmed, yields a default ClientePago. The typed
    // customer details are used only after confirmation.
    val clienteEfectivo: ClientePago get() =
        if (esClienteCF || !clienteConfirmado) ClientePago()
        else ClientePago(
            nombre = clienteNombre,
            nit = clienteNit,
            segmento = clienteSegmento,
            correo = clienteCorreo,
            telefono = clienteTelefono
        )

    // Local-only saving never applies to quotations or drafts.
    val soloGuardarLocalEfectivo: Boolean get() = soloGuardarLocal && !esCotizacion && !esBorrador

    // Each of the three conditions (Factura Contable without cambiaria, offline customer list,
    // local-only saving) adds ABONADO and CREDITO. The set absorbs repeats, and no other method is
    // restricted here.
    val metodosRestringidos: Set<MetodoPago> get() {
        val out = mutableSetOf<MetodoPago>()
        if (tipoDocumento == TipoDocumento.FACTURA_CONTABLE && !felCambiaria) {
            out += setOf(MetodoPago.ABONADO, MetodoPago.CREDITO)
        }
        if (posListaOffline) out += setOf(MetodoPago.ABONADO, MetodoPago.CREDITO)
        if (soloGuardarLocalEfectivo) out += setOf(MetodoPago.ABONADO, MetodoPago.CREDITO)
        return out
    }

    // Checked in order, so offline wins over local-only saving, and a missing register shift gives
    // the local-only case its own wording.
    val motivoCreditoBloqueado: String? get() = when {
        posListaOffline -> "Sin conexión no se puede validar el crédito del cliente."
        soloGuardarLocalEfectivo && sinTurnoCaja -> "Sin turno de caja abierto la venta solo se guarda en el dispositivo, y el crédito abre una cuenta por cobrar en el servidor. Abre turno para cobrarla al crédito."
        soloGuardarLocalEfectivo -> "Esta venta se está guardando en el dispositivo y el crédito abre una cuenta por cobrar en el servidor. Desactiva Guardar en local en Ajustes para cobrarla al crédito."
        tipoDocumento == TipoDocumento.FACTURA_CONTABLE && !felCambiaria ->
            "$felCertificadorNombre no emite factura cambiaria, que es lo que exige la SAT para una venta al crédito. Cóbrala de contado o cambia a Venta Normal."
        else -> null
    }

    // A new FEL receptor with no customer record yet cannot be checked for credit.
    val receptorSinFichaCredito: Boolean get() = crearClienteFel && clienteId == null

    // Amount placed on credit: the balance for ABONADO and the whole total otherwise. For example,
    // 10000 with a 3000 abono puts 7000 on credit.
    val montoAlCredito: Long get() =
        if (metodoPago == MetodoPago.ABONADO) abonoSaldo else total

    // Fecha de vencimiento del abono o del crédito, según el método elegido.
    val fechaVencimientoElegida: String get() =
        if (metodoPago == MetodoPago.ABONADO) abonoFecha else creditoFecha

    // El tipo "CONTADO" del catálogo de clientes es semántico: ese cliente solo
    // paga de contado y nunca puede cobrarse al crédito.
    val clienteSinCredito: Boolean get() = clienteTipoCliente == "CONTADO"

    // Credit needs a confirmed, non-CF customer who is not typed CONTADO and was not blocked by
    // the last credit lookup.
    val clientePuedeCredito: Boolean get() =
        clienteConfirmado && !esClienteCF && !clienteSinCredito && !creditoBloqueado

    // Builds the credit checklist. It is empty for methods other than ABONADO and CREDITO.
    // Otherwise it holds a fiscal row (only for Factura Contable), then authorisation, available
    // line and due date.
    val requisitosCredito: List<RequisitoCredito> get() {
        if (metodoPago != MetodoPago.ABONADO && metodoPago != MetodoPago.CREDITO) return emptyList()
        val hayCliente = clienteConfirmado && !esClienteCF
        // Identified means a confirmed non-CF customer with a non-blank NIT.
        val identificado = hayCliente && clienteNit.isNotBlank()
        val info = clienteInfoPago
        // porCuota is true only when the credit lookup allows credit, is not blocked and has a
        // line.
        val porCuota = info != null && info.permiteCredito && !info.bloqueado && !info.sinLineaCredito

        val gruposFiscal =
            if (tipoDocumento == TipoDocumento.FACTURA_CONTABLE) listOf(
                RequisitoCredito(
                    label = "Cliente identificado con NIT o CUI",
                    estado = if (identificado) EstadoRequisito.CUMPLE else EstadoRequisito.FALTA,
                    categoria = "Fiscal",
                    detalle = when {
                        // The detail shows the NIT when the requirement is met, otherwise the
                        // first reason that applies.
                        identificado -> clienteNit
                        esClienteCF -> "Consumidor Final no puede ir al crédito"
                        !hayCliente -> "Sin cliente seleccionado"
                        else -> "El cliente no tiene NIT registrado"
                    }
                )
            ) else emptyList()

        val comercial = RequisitoCredito(
            label = "Crédito autorizado",
            estado = when {
                // Checked in order: no customer means not evaluated, a receptor without a record
                // or a CONTADO customer fails, and a missing lookup means not evaluated.
                !hayCliente -> EstadoRequisito.NO_EVALUADO
                receptorSinFichaCredito -> EstadoRequisito.FALTA
                clienteSinCredito -> EstadoRequisito.FALTA
                info == null -> EstadoRequisito.NO_EVALUADO
                porCuota -> EstadoRequisito.CUMPLE
                else -> EstadoRequisito.FALTA
            },
            categoria = "Comercial",
            detalle = when {
                !hayCliente -> "Se evalúa al elegir el cliente"
                receptorSinFichaCredito -> "El receptor aún no existe como cliente"
                clienteSinCredito -> "Cliente registrado como de contado"
                // While the lookup is loading, only the detail text says so; the state stays
                // NO_EVALUADO as long as info is null.
                cargandoClienteInfo -> "Consultando…"
                info == null -> null
                info.bloqueado -> "Crédito bloqueado por administración"
                !info.permiteCredito -> "El cliente no tiene crédito habilitado"
                info.sinLineaCredito -> "Sin línea de crédito configurada"
                else -> "Autorizado"
            }
        )

        val linea = RequisitoCredito(
            label = "Línea disponible suficiente",
            estado = when {
                // The line is evaluated only after authorisation passed. For example, 7000 on
                // credit against 5000 available fails, while 5000 against 5000 passes.
                info == null || !porCuota -> EstadoRequisito.NO_EVALUADO
                montoAlCredito <= info.saldoDisponible -> EstadoRequisito.CUMPLE
                else -> EstadoRequisito.FALTA
            },
            categoria = "Comercial",
            detalle = info?.let {
                "Requiere ${enQ(montoAlCredito)}, disponible ${enQ(it.saldoDisponible)}"
            }
        )

        val fecha = fechaVencimientoElegida
        // The due date counts as fiscal for a Factura Contable and as commercial otherwise. A
        // dashed date is reordered for display.
        val vencimiento = RequisitoCredito(
            label = "Fecha de vencimiento",
            estado = if (fecha.isNotBlank()) EstadoRequisito.CUMPLE else EstadoRequisito.FALTA,
            categoria = if (tipoDocumento == TipoDocumento.FACTURA_CONTABLE) "Fiscal" else "Comercial",
            detalle = (fecha.ifBlank { "Sin definir" })
                .let { if (it.contains('-')) fechaVisible(it) else it }
        )

        // Rows come out fiscal first, then authorisation, line and due date.
        return gruposFiscal + listOf(comercial, linea, vencimiento)
    }

    // The isNotEmpty check matters because all() is true on an empty list. Without it, every
    // non-credit method would count as precalified.
    val creditoPrecalificado: Boolean
        get() = requisitosCredito.isNotEmpty() && requisitosCredito.all { it.estado == EstadoRequisito.CUMPLE }

    private val montoRecibidoNum: Long get() = montoRecibido ?: 0

    private val montoAbonoNum: Long get() = montoAbono ?: 0

    private val montoRecibidoAbonoNum: Long get() = montoRecibidoAbono ?: 0

    val mensajeValidacion: String? get() {
        // No message is produced before initialisation, while processing, after a result, or for
        // quotations.
        if (!inicializado || procesando || resultado != null) return null
        if (esCotizacion) return null
        if (esMixto) {
            // A split with other than two entries, or with a zero total, stays silent. Otherwise
            // the sum is checked first, then each entry's card or transfer data, then the
            // receptor.
            if (pagos.size != 2 || total <= 0) return null
            if (!mixtoBalanceado)
                return "Los montos del pago dividido no suman el total de la venta"
            val invalido = pagos.firstOrNull { !it.esValido() }
            val msg = when (invalido?.tipo) {
                MetodoPago.TARJETA -> "Ingresa el número de autorización de la tarjeta"
                MetodoPago.TRANSFERENCIA -> "Ingresa el número de referencia de la transferencia"
                else -> null
            }
            if (msg == null && faltaElegirReceptor)
                return "Selecciona un cliente o Consumidor Final"
            return msg
        }
        val metodo = metodoPago ?: return null
        // A restricted method gets no message here; motivoCreditoBloqueado explains it instead.
        if (metodo in metodosRestringidos) return null
        val msg = when (metodo) {
            MetodoPago.TARJETA ->
                if (autorizacion.isBlank()) "Ingresa el número de autorización de la tarjeta" else null
            MetodoPago.TRANSFERENCIA ->
                if (referencia.isBlank()) "Ingresa el número de referencia de la transferencia" else null
            // For example, 5000 received on a 12345 total produces the short-cash message.
            MetodoPago.CONTADO ->
                if (total > 0 && montoRecibidoNum < total)
                    "El efectivo recibido (${enQ(montoRecibidoNum)}) es menor al total de la venta"
                else null
            // Credit has no message here; its blockers appear in requisitosCredito.
            MetodoPago.CREDITO -> null
            // Checked in order: 0 or empty asks for the amount, an abono of 10000 on a 10000 total
            // is rejected as not partial, and then the cash received must cover the abono.
            MetodoPago.ABONADO -> when {
                montoAbonoNum <= 0L -> "Ingresa el monto del abono"
                montoAbonoNum >= total -> "El abono debe ser menor al total de la venta"
                montoRecibidoAbonoNum < montoAbonoNum ->
                    "El efectivo recibido (${enQ(montoRecibidoAbonoNum)}) es menor al monto del abono"
                else -> null
            }
        }
        // The receptor is asked for only after the method's own checks pass, and only for cash,
        // card and transfer.
        if (msg == null && faltaElegirReceptor &&
            metodo in setOf(MetodoPago.CONTADO, MetodoPago.TARJETA, MetodoPago.TRANSFERENCIA)
        )
            return "Selecciona un cliente o Consumidor Final"
        return msg
    }

    // Covers single-method credit and partial payment outside quotations; split payments are not
    // included.
    val esCobroSoloEnLinea: Boolean
        get() = !esCotizacion && !esMixto && (metodoPago == MetodoPago.CREDITO || metodoPago == MetodoPago.ABONADO)

    val esDocumentoSoloEnLinea: Boolean
        get() = tipoDocumento == TipoDocumento.FACTURA_CONTABLE && !esCotizacion && !esBorrador

    // Local saving needs a confirmable sale that is neither an online-only charge nor an
    // online-only document.
    val puedeGuardarLocal: Boolean
        get() = puedeConfirmar && !esCobroSoloEnLinea && !esDocumentoSoloEnLinea

    // When both apply, the document reason is reported before the charge reason.
    val motivoGuardarLocalBloqueado: String?
        get() = when {
            esDocumentoSoloEnLinea ->
                "La Factura Contable necesita conexión: el DTE se certifica al cobrar. Cambia a Venta Normal para guardarla en el dispositivo."
            esCobroSoloEnLinea ->
                "El crédito no se puede guardar en el dispositivo: la cuenta por cobrar se registra en el servidor."
            else -> null
        }

    val puedeConfirmar: Boolean get() {
        // A sale is never confirmable before initialisation, while processing or during a stock
        // check, nor for a delivery sale without an address.
        if (!inicializado || procesando || validandoStock) return false
        if (tipoVenta == TipoVenta.CON_PREP_Y_ENTREGA && direccionEntrega.isBlank()) return false
        // A quotation only needs a positive total.
        if (esCotizacion) return total > 0
        // A split needs exactly two balanced entries, a positive total, a chosen receptor and
        // valid entries.
        if (esMixto) {
            if (pagos.size != 2 || !mixtoBalanceado || total <= 0) return false
            if (faltaElegirReceptor) return false
            return pagos.all { it.esValido() }
        }
        val metodo = metodoPago ?: return false
        // Methods restricted by document type, the offline list or local-only saving cannot be
        // confirmed.
        if (metodo in metodosRestringidos) return false
        return when (metodo) {
            // Cash must cover the total: 12345 received on 12345 passes, 12344 does not.
            MetodoPago.CONTADO -> montoRecibidoNum >= total && total > 0 && !faltaElegirReceptor
            MetodoPago.CREDITO -> creditoPrecalificado
            // A partial payment must be precalified, at least 1 centavo, below the total, and
            // covered by the cash received. For example, a 3000 abono with 3000 received on a
            // 10000 total passes.
            MetodoPago.ABONADO -> creditoPrecalificado &&
                montoAbonoNum >= 1L &&
                montoAbonoNum < total &&
                montoRecibidoAbonoNum >= montoAbonoNum
            MetodoPago.TARJETA -> autorizacion.isNotBlank() && !faltaElegirReceptor
            MetodoPago.TRANSFERENCIA -> referencia.isNotBlank() && !faltaElegirReceptor
        }
    }
}
