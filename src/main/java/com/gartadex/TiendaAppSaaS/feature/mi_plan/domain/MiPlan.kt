/*
 * Turns remote plan, pending-invoice and invoice responses into domain models, filling absent
 * counts and amounts with zero, absent flags with false and absent labels with fixed text. The
 * plan mapper builds each nested value in place and hands the pending-invoice summary to its own
 * mapper.
 */
package com.gartadex.TiendaAppSaaS.feature.mi_plan.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.FacturasPendientesResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.MiFacturaResponse
import com.gartadex.TiendaAppSaaS.feature.mi_plan.data.remote.response.MiPlanResponse

/**
 * Groups plan info, enabled modules, an optional subscription, four usage counters, and an
 * optional add-on list, billing breakdown and pending-invoice summary.
 */
data class MiPlan(
    val plan: PlanInfo,
    val modulos: ModulosPlan,
    val suscripcion: Suscripcion?,
    val usuarios: RecursoUso,
    val cajas: RecursoUso,
    val bodegas: RecursoUso,
    val almacenamiento: RecursoUso,
    val complementos: List<Complemento> = emptyList(),
    val cobro: Cobro? = null,
    val facturasPendientes: FacturasPendientes? = null,
) {
}

/**
 * Nullable flags use == true, so a missing value reads as false. Usage falls back to 0, but limits
 * stay null, so a missing limit never turns into a zero cap.
 */
fun MiPlanResponse.toDomain(): MiPlan = MiPlan(
    plan = PlanInfo(
        id = planId,
        nombre = planNombre ?: "Sin plan",
        descripcion = planDescripcion,
        precioMensual = precioMensual,
        precioAnual = precioAnual
    ),
    modulos = ModulosPlan(
        fel = incluyeFel == true,
        puntosFidelidad = incluyePuntosFidelidad == true,
        inventario = controlaInventario == true,
        multiBodega = incluyeMultiBodega == true
    ),
    // sin estadoSuscripcion la suscripción queda null.
    suscripcion = estadoSuscripcion?.let {
        // The cycle is parsed only when present and otherwise stays null.
        Suscripcion(
            estado = EstadoSuscripcion.from(it),
            ciclo = cicloFacturacion?.let(CicloFacturacion::from),
            montoCiclo = montoCiclo,
            fechaFinCicloActual = fechaFinCicloActual,
            renovacionAutomatica = renovacionAutomatica == true,
            maxSesionesPorUsuario = maxSesionesPorUsuario
        )
    },
    usuarios = RecursoUso(
        usado = usuariosUsados ?: 0L,
        limite = usuariosLimite?.toLong(),
        ilimitado = usuariosIlimitado == true,
        delPlan = usuariosDelPlan?.toLong(),
        desdeComplementos = usuariosComplementos?.toLong()
    ),
    cajas = RecursoUso(
        usado = cajasUsadas ?: 0L,
        limite = cajasLimite?.toLong(),
        ilimitado = cajasIlimitado == true,
        delPlan = cajasDelPlan?.toLong(),
        desdeComplementos = cajasComplementos?.toLong()
    ),
    bodegas = RecursoUso(
        usado = bodegasUsadas ?: 0L,
        limite = bodegasLimite?.toLong(),
        ilimitado = bodegasIlimitado == true,
        delPlan = bodegasDelPlan?.toLong(),
        desdeComplementos = bodegasComplementos?.toLong()
    ),
    almacenamiento = RecursoUso(
        usado = almacenamientoUsadoBytes ?: 0L,
        limite = almacenamientoLimiteBytes,
        ilimitado = almacenamientoIlimitado == true,
        // las columnas por-origen llegan en bytes, igual que las totales.
        delPlan = almacenamientoDelPlanBytes,
        desdeComplementos = almacenamientoComplementosBytes
    ),
    complementos = (complementos ?: emptyList()).map {
        // The label prefers etiqueta, then tipoRecurso, then "Complemento". Quantity and money
        // fall back to zero, so an empty entry still yields a zero-cost row.
        Complemento(
            etiqueta = it.etiqueta ?: it.tipoRecurso ?: "Complemento",
            cantidad = it.cantidad ?: 0,
            precioUnitario = it.precioUnitario ?: Decimal.ZERO,
            subtotal = it.subtotal ?: Decimal.ZERO,
            cortesia = it.cortesia == true
        )
    },
    cobro = cobro?.let {
        // Plan price and add-on total default to zero, but ajuste and total pass through possibly
        // null, and the total is not recomputed from the parts.
        Cobro(
            ciclo = it.ciclo?.let(CicloFacturacion::from),
            precioPlan = it.precioPlan ?: Decimal.ZERO,
            totalComplementos = it.totalComplementos ?: Decimal.ZERO,
            ajuste = it.ajuste,
            total = it.total
        )
    },
    facturasPendientes = facturasPendientes?.toDomain()
)

/**
 * A missing count or total reads as 0, and hayVencidas is true only when the response says so
 * explicitly.
 */
internal fun FacturasPendientesResponse.toDomain() = FacturasPendientes(
    cantidad = cantidad ?: 0L,
    total = total ?: Decimal.ZERO,
    proximoVencimiento = proximoVencimiento,
    hayVencidas = hayVencidas == true
)

/**
 * An absent id maps to 0L, so invoices missing an id all share it. The raw estado goes to
 * EstadoFactura.from unchanged.
 */
internal fun MiFacturaResponse.toDomain() = MiFactura(
    id = id ?: 0L,
    numero = numeroFormato ?: "Sin número",
    concepto = concepto ?: "Factura",
    periodoDesde = periodoDesde,
    periodoHasta = periodoHasta,
    total = montoTotal ?: Decimal.ZERO,
    estado = EstadoFactura.from(estado),
    fechaEmision = fechaEmision,
    fechaVencimiento = fechaVencimiento,
    fechaPago = fechaPago,
    subtotal = subtotal,
    descuento = descuentoMonto,
    descuentoDescripcion = descuentoDescripcion,
    recargo = recargoMonto,
    recargoDescripcion = recargoDescripcion,
    lineas = (lineas ?: emptyList()).map {
        // Missing fields become an empty description and zero amounts, and the subtotal is copied
        // rather than derived from quantity times price.
        LineaFactura(
            descripcion = it.descripcion ?: "",
            cantidad = it.cantidad ?: Decimal.ZERO,
            precioUnitario = it.precioUnitario ?: Decimal.ZERO,
            subtotal = it.subtotal ?: Decimal.ZERO
        )
    }
)
