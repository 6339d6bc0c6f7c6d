/*
 * Turns a shift-supervision response into display rows and detail views. Cash movements, expenses
 * and purchases become FilaSupervision rows for each tab; filtrarActividad then narrows them by
 * sign or kind, runs an accent-insensitive text search and sorts them newest first. detalleLocal
 * builds a detail view for a destination using only data already in the response, and returns null
 * when the target is missing. The sign of a movement comes from its type: types in TIPOS_POSITIVOS
 * count as inflows, and every other type counts as an outflow. Decimal addition is defined here as
 * subtracting the negation, and the summed properties below depend on that operator.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.MovimientoSupervisionResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse

/**
 * Types counted as inflows, compared after uppercasing. Any type not in this set, including one
 * this code does not know, is treated as an outflow by positivo and montoFirmado.
 */
private val TIPOS_POSITIVOS = setOf(
    "SALDO_INICIAL", "INGRESO", "TRANSFERENCIA_ENTRADA", "AJUSTE_POSITIVO", "REVERSO_EGRESO"
)

/**
 * Matching is case-insensitive through uppercase(). An unrecognised type is returned exactly as
 * received, so a new type still shows a label.
 */
fun etiquetaTipoMovimiento(tipo: String): String = when (tipo.uppercase()) {
    "SALDO_INICIAL" -> "Saldo inicial"
    "INGRESO" -> "Ingreso"
    "EGRESO" -> "Egreso"
    "AJUSTE_POSITIVO" -> "Ajuste positivo"
    "AJUSTE_NEGATIVO" -> "Ajuste negativo"
    "TRANSFERENCIA_ENTRADA" -> "Transferencia entrada"
    "TRANSFERENCIA_SALIDA" -> "Transferencia salida"
    "REVERSO_INGRESO" -> "Reversión ingreso"
    "REVERSO_EGRESO" -> "Reversión egreso"
    else -> tipo
}

val MovimientoSupervisionResponse.positivo: Boolean
    get() = tipoMovimiento.uppercase() in TIPOS_POSITIVOS

/**
 * Turns the stored amount into a signed one based on the type. For example, an EGRESO with monto
 * 50 becomes 0 - 50 = -50, while a SALDO_INICIAL with monto 50 stays 50.
 */
val MovimientoSupervisionResponse.montoFirmado: Decimal
    get() = if (positivo) monto else Decimal.ZERO - monto

// Suma expresada como resta del opuesto: a - (0 - b).
operator fun Decimal.plus(otro: Decimal): Decimal = this - (Decimal.ZERO - otro)

/**
 * Uses the plus operator defined above, so 100 + 40 is computed as 100 - (0 - 40) = 140.
 */
val SupervisionTurnoResponse.cobrosVentas: Decimal
    get() = cobrosVentasEfectivo + cobrosVentasOtrosMedios

val SupervisionTurnoResponse.abonos: Decimal
    get() = abonosEfectivo + abonosOtrosMedios

/**
 * A null list gives an empty set, and duplicate ids collapse into one. Because this is a computed
 * property, the set is rebuilt on every access, including every call to grupo.
 */
val SupervisionTurnoResponse.idsVenta: Set<Long>
    get() = movimientosVentaIds.orEmpty().toSet()

/**
 * The order of the checks matters. A SALDO_INICIAL movement is FONDO even when its id is listed
 * among the sale movements, and a transfer linked to a sale is VENTAS rather than TRANSFERENCIAS.
 */
fun SupervisionTurnoResponse.grupo(m: MovimientoSupervisionResponse): GrupoSupervision = when {
    m.tipoMovimiento.uppercase() == "SALDO_INICIAL" -> GrupoSupervision.FONDO
    m.id in idsVenta -> GrupoSupervision.VENTAS
    m.tipoMovimiento.uppercase() in setOf("TRANSFERENCIA_ENTRADA", "TRANSFERENCIA_SALIDA") ->
        GrupoSupervision.TRANSFERENCIAS
    else -> GrupoSupervision.OTROS
}

/**
 * Returns the first movement with a matching id. Returns null when the id is absent or when
 * movimientos is null.
 */
fun SupervisionTurnoResponse.movimiento(id: Long): MovimientoSupervisionResponse? =
    movimientos.orEmpty().find { it.id == id }

/**
 * Each branch reads only its own list from the response, and a null list produces no rows.
 */
fun SupervisionTurnoResponse.filas(tab: TabSupervision): List<FilaSupervision> = when (tab) {
    // Sale and opening-fund movements are left out of this tab; detalleLocal summarises them under
    // the Ventas and Fondo destinations instead.
    TabSupervision.MOVIMIENTOS -> movimientos.orEmpty()
        .filter { grupo(it) != GrupoSupervision.VENTAS && grupo(it) != GrupoSupervision.FONDO }
        .map {
            // The title falls back to the type label when there is no description. The date falls
            // back from fechaMovimiento to creadoEn and then to fechaOperacion.
            FilaSupervision(
                id = it.id,
                titulo = it.descripcion ?: etiquetaTipoMovimiento(it.tipoMovimiento),
                referencia = it.numeroMovimiento ?: "Sin referencia",
                descripcion = it.origenTipo.orEmpty(),
                fecha = it.fechaMovimiento ?: it.creadoEn ?: it.fechaOperacion,
                monto = it.montoFirmado,
                estado = it.estado,
                tipo = etiquetaTipoMovimiento(it.tipoMovimiento),
                positivo = it.positivo,
                grupo = grupo(it),
                destino = DestinoSupervision.Movimiento(it.id)
            )
        }
    // Consumo rows show the full montoTotal. Money rows show only the amount paid from cash, and
    // the full total is kept in montoDocumento.
    TabSupervision.GASTOS -> gastos.orEmpty().map {
        val g = it.gasto
        // consumo follows the esEspecie flag of the expense type, and it decides the amount, the
        // type label and esConsumo, which the DINERO and CONSUMO filters use.
        val consumo = g.tipo.esEspecie
        FilaSupervision(
            id = g.id,
            titulo = g.descripcion,
            referencia = g.codigo,
            descripcion = g.categoriaNombre,
            fecha = g.fechaRegistro,
            monto = if (consumo) g.montoTotal else it.montoPagadoDesdeCaja,
            montoDocumento = g.montoTotal,
            estado = g.estado,
            tipo = if (consumo) "Consumo interno" else "En dinero",
            esConsumo = consumo,
            destino = DestinoSupervision.Gasto(g.id)
        )
    }
    // As with money expenses, monto is the part paid from cash and the full total is kept in
    // montoDocumento. The reference falls back to "Compra #" plus numeroInterno, and descripcion
    // joins whichever of serie and número are non-null, so it is empty when both are null.
    TabSupervision.COMPRAS -> compras.orEmpty().map {
        val c = it.compra
        FilaSupervision(
            id = c.id,
            titulo = c.nombreProveedor,
            referencia = c.numeroCompra ?: "Compra #${c.numeroInterno}",
            descripcion = listOfNotNull(c.serieDocumento, c.numeroDocumento).joinToString(" "),
            fecha = c.fechaRegistro ?: c.fechaDocumento,
            monto = it.montoPagadoDesdeCaja,
            montoDocumento = c.total,
            estado = c.estadoCompra.orEmpty(),
            tipo = c.estadoPago.orEmpty(),
            destino = DestinoSupervision.Compra(c.id)
        )
    }
}

/**
 * Lowercases the text and strips acute accents and the diaeresis from vowels, so "Reversión"
 * matches "reversion". Other characters, such as ñ, are left unchanged.
 */
private fun normalizar(texto: String): String =
    texto.lowercase()
        .replace('á', 'a').replace('é', 'e').replace('í', 'i')
        .replace('ó', 'o').replace('ú', 'u').replace('ü', 'u')

fun filtrarActividad(
    filas: List<FilaSupervision>,
    filtro: FiltroSupervision,
    busqueda: String
): List<FilaSupervision> {
    // The query is trimmed and normalised once. A blank query matches every row.
    val consulta = normalizar(busqueda.trim())
    // Rows are sorted by fecha compared as text, descending, with a null date treated as empty and
    // so placed last. Ties go to the higher id first.
    return filas
        .filter { fila ->
            val porFiltro = when (filtro) {
                FiltroSupervision.TODOS -> true
                FiltroSupervision.ENTRADAS -> fila.positivo
                FiltroSupervision.SALIDAS -> !fila.positivo
                // DINERO and CONSUMO filter on esConsumo, not on the sign of the row.
                FiltroSupervision.DINERO -> !fila.esConsumo
                FiltroSupervision.CONSUMO -> fila.esConsumo
            }
            // The five fields are joined with spaces before matching, so a query can span the end
            // of one field and the start of the next.
            val porBusqueda = consulta.isEmpty() ||
                normalizar(
                    listOf(fila.titulo, fila.referencia, fila.descripcion, fila.tipo, fila.estado)
                        .joinToString(" ")
                ).contains(consulta)
            porFiltro && porBusqueda
        }
        .sortedWith(compareByDescending<FilaSupervision> { it.fecha.orEmpty() }.thenByDescending { it.id })
}

/**
 * Builds the detail view only from data inside this response. It returns null for a movement id
 * that is not present and for any destination not handled here, such as Gasto or Compra.
 */
fun SupervisionTurnoResponse.detalleLocal(destino: DestinoSupervision): DetalleSupervision? {
    when (destino) {
        DestinoSupervision.Fondo -> {
            val bloques = listOf(
                BloqueSupervision(
                    titulo = "Billetes y monedas",
                    campos = if (turno.detalleEfectivoApertura != null)
                        turno.detalleEfectivoApertura!!.map {
                            CampoSupervision(
                                "${formatoQ(it.denominacion)} × ${it.cantidad}",
                                monto = it.subtotal
                            )
                        }
                    else listOf(CampoSupervision("Distribución de efectivo", "No se registraron denominaciones."))
                )
            )
            return DetalleSupervision(
                titulo = "Distribución del fondo inicial",
                concepto = "Fondo inicial declarado",
                monto = turno.montoInicialDeclarado,
                bloques = bloques,
                vinculos = movimientos.orEmpty()
                    .filter { grupo(it) == GrupoSupervision.FONDO }
                    .map {
                        VinculoSupervision(
                            "Ver saldo inicial de fuente",
                            DestinoSupervision.Movimiento(it.id)
                        )
                    }
            )
        }
        // The headline amount is cobrosVentas, the cash total plus the other-means total.
        // ventasTotal and the abonos are listed as fields but are not part of that amount.
        DestinoSupervision.Ventas -> return DetalleSupervision(
            titulo = "Movimientos por ventas",
            concepto = "Cobros de ventas del turno",
            monto = cobrosVentas,
            bloques = listOf(
                BloqueSupervision(
                    "Ventas y cobros",
                    listOf(
                        CampoSupervision("Ventas del turno", ventasCantidad.toString()),
                        CampoSupervision("Total vendido", monto = ventasTotal),
                        CampoSupervision("Cobrado en efectivo", monto = cobrosVentasEfectivo),
                        CampoSupervision("Cobrado en otros medios", monto = cobrosVentasOtrosMedios),
                        CampoSupervision("Abonos en efectivo", monto = abonosEfectivo),
                        CampoSupervision("Abonos en otros medios", monto = abonosOtrosMedios)
                    )
                )
            )
        )
        is DestinoSupervision.Movimiento -> {
            // Returns null when the id is not among this response's movements.
            val m = movimiento(destino.id) ?: return null
            val bloques = listOf(
                BloqueSupervision(
                    "Datos del movimiento",
                    buildList {
                        add(CampoSupervision("Referencia", m.numeroMovimiento ?: "No disponible"))
                        add(CampoSupervision("Tipo", etiquetaTipoMovimiento(m.tipoMovimiento)))
                        add(CampoSupervision("Fecha y hora", fecha = m.fechaMovimiento ?: m.creadoEn))
                        add(CampoSupervision("Origen", m.origenTipo ?: "No disponible"))
                        add(CampoSupervision("Estado", m.estado))
                        // The source is shown by name only when its id equals fuenteEfectivoId,
                        // with "Efectivo" used when there is no name. Any other source is shown as
                        // "Fuente #" followed by its id.
                        add(
                            CampoSupervision(
                                "Fuente",
                                if (m.fuenteDineroId == fuenteEfectivoId)
                                    fuenteEfectivoNombre ?: "Efectivo"
                                else "Fuente #${m.fuenteDineroId}"
                            )
                        )
                        add(CampoSupervision("Saldo anterior", monto = m.saldoAnterior))
                        add(CampoSupervision("Saldo resultante", monto = m.saldoResultante))
                        // The optional fields below are added only when they are non-null, always
                        // in this fixed order.
                        m.usuarioEmpresaId
                            ?.let { add(CampoSupervision("Registrado por", nombreUsuario(it))) }
                        m.fechaOperacion
                            ?.let { add(CampoSupervision("Fecha operativa", fecha = it)) }
                        m.observacion
                            ?.let { add(CampoSupervision("Observación", it)) }
                        if (m.esReversion)
                            add(
                                CampoSupervision(
                                    "Reversión",
                                    "Este registro revierte un movimiento anterior."
                                )
                            )
                        m.fechaAnulacion
                            ?.let { add(CampoSupervision("Anulación", fecha = it)) }
                        m.anuladoPor
                            ?.let { add(CampoSupervision("Anulado por", nombreUsuario(it))) }
                        m.creadoEn
                            ?.let { add(CampoSupervision("Registro", fecha = it)) }
                        m.actualizadoEn
                            ?.let { add(CampoSupervision("Última actualización", fecha = it)) }
                        m.numeroMovimientoRelacionado
                            ?.let { add(CampoSupervision("Movimiento relacionado", it)) }
                    }
                )
            )

            // A link is added only when its target exists in this same response. A related
            // movement must be found by movimiento, and a purchase or expense must appear in
            // compras or gastos.
            val vinculos = buildList {
                m.movimientoRelacionadoId
                    ?.takeIf { movimiento(it) != null }
                    ?.let { add(VinculoSupervision("Ver movimiento relacionado", DestinoSupervision.Movimiento(it))) }
                // origenTipo is compared exactly, so it is case-sensitive, unlike tipoMovimiento
                // elsewhere in this code.
                if (m.origenTipo == "COMPRA" && compras.orEmpty().any { it.compra.id == m.origenId })
                    m.origenId?.let { add(VinculoSupervision("Ver compra", DestinoSupervision.Compra(it))) }
                if (
                    m.origenTipo in setOf("GASTO", "GASTO_CAJA", "CONSUMO_INTERNO") &&
                    gastos.orEmpty().any { it.gasto.id == m.origenId }
                ) m.origenId?.let { add(VinculoSupervision("Ver gasto", DestinoSupervision.Gasto(it))) }
            }
            return DetalleSupervision(
                titulo = "Detalle de movimiento",
                concepto = m.descripcion ?: etiquetaTipoMovimiento(m.tipoMovimiento),
                monto = m.montoFirmado,
                bloques = bloques,
                vinculos = vinculos
            )
        }
        else -> return null
    }
}

/**
 * Formats an amount with formatCurrencyWithSymbol for the denomination labels in the fund detail.
 */
private fun formatoQ(d: Decimal): String = d.formatCurrencyWithSymbol()

/**
 * Only the cashier's id resolves to a name, falling back to a numbered label when nombreCajero is
 * null. Every other id is shown as "Usuario #" followed by the id.
 */
private fun SupervisionTurnoResponse.nombreUsuario(id: Long): String =
    when (id) {
        turno.usuarioCajeroId -> turno.nombreCajero ?: "Usuario #$id"
        else -> "Usuario #$id"
    }
