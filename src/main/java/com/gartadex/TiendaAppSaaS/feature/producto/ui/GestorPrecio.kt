package com.gartadex.TiendaAppSaaS.feature.producto.ui

import kotlin.math.roundToLong

// Despeja el precio final a partir del costo y la ganancia configurada.
fun calcularGestorPrecio(costo: Double, cfg: GestorPrecioConfig): GestorPrecioResultado {
    // Extra costs are added only when otroOn, so a disabled amount never changes the price.
    val c = costo + (if (cfg.otroOn) cfg.otroMonto else 0.0)
    val p = if (cfg.comisionOn) cfg.comisionPct / 100.0 else 0.0
    val t = cfg.gananciaPct / 100.0
    val esGen = cfg.regimen == RegimenPrecio.GENERAL
    val pi = if (cfg.regimen == RegimenPrecio.PEQUENO) PEQUENO else 0.0
    // La comisión se cobra sobre el precio con IVA.
    val axCom = if (esGen) (1 + IVA) * p else p

    val net = when (cfg.modo) {
        ModoGanancia.MARGEN -> {
            // Solves net = c / (1 - commission - small tax - margin). Example: c=100, GENERAL, no
            // commission, t=0.30 gives net≈142.86 and about 160.00 with IVA. A denominator ≤ 0
            // yields NaN.
            val din = 1 - axCom - pi - t
            if (din > 0) c / din else Double.NaN
        }
        ModoGanancia.MARKUP -> {
            val din = 1 - axCom - pi
            if (din > 0) c * (1 + t) / din else Double.NaN
        }
        ModoGanancia.FIJO -> {
            val din = 1 - axCom - pi
            if (din > 0) (c + cfg.gananciaFija) / din else Double.NaN
        }
    }
    // A NaN or non-positive net marks the result invalid. Rounding still runs, and NaN passes
    // through it unchanged.
    val valido = net.isFinite() && net > 0
    val conIva = if (esGen) net * (1 + IVA) else net
    val pfc = redondearArriba(conIva, cfg.redondeo)

    return desglose(c, p, cfg.regimen, pfc, valido)
}

// Desglose a partir de un precio final ya fijado.
fun calcularDesdePrecio(costo: Double, cfg: GestorPrecioConfig, precio: Double): GestorPrecioResultado {
    val c = costo + (if (cfg.otroOn) cfg.otroMonto else 0.0)
    val p = if (cfg.comisionOn) cfg.comisionPct / 100.0 else 0.0
    val valido = precio.isFinite() && precio > 0
    return desglose(c, p, cfg.regimen, precio, valido)
}

// Reparte el precio final en neto, IVA, comisión, impuesto y ganancia.
private fun desglose(c: Double, p: Double, regimen: RegimenPrecio, precio: Double, valido: Boolean): GestorPrecioResultado {
    val esGen = regimen == RegimenPrecio.GENERAL
    val net = if (esGen) precio / (1 + IVA) else precio   // hacia abajo: el precio final ya está fijo
    val iva = if (esGen) precio - net else 0.0
    // Small-regime tax is charged on net. The commission below uses the final price, which matches
    // axCom in the general regime.
    val pi = if (regimen == RegimenPrecio.PEQUENO) net * PEQUENO else 0.0
    val comp = p * precio                                  // la comisión sí baja la ganancia real
    val g = net - c - comp - pi
    // A net of zero or less reports a 0% margin instead of dividing by zero.
    val margenPct = if (net > 0) (g / net) * 100.0 else 0.0
    return GestorPrecioResultado(c, net, iva, comp, pi, g, margenPct, precio, esGen, valido)
}

// Deja el siguiente producto listo para fijar su precio, anclando el margen o la ganancia que ya
// ves en el desglose.
fun GestorPrecioConfig.conGananciaDesde(res: GestorPrecioResultado): GestorPrecioConfig =
    when (modo) {
        // The clamp keeps the carried-over margin within 0–95%.
        ModoGanancia.MARGEN -> copy(gananciaPct = res.margenRealPct.coerceIn(0.0, 95.0))
        ModoGanancia.MARKUP -> {
            // With zero cost the markup is undefined, so the current percentage is kept.
            val markup = if (res.costoBase > 0) (res.ganancia / res.costoBase) * 100.0 else gananciaPct
            copy(gananciaPct = markup.coerceIn(0.0, 900.0))
        }
        ModoGanancia.FIJO -> copy(gananciaFija = res.ganancia.coerceAtLeast(0.0))
    }

// Redondea hacia arriba al paso elegido, tolerando un error de coma flotante.
private fun redondearArriba(valor: Double, redondeo: RedondeoGestor): Double {
    if (!valor.isFinite()) return valor
    return if (redondeo == RedondeoGestor.NINGUNO) {
        // Múltiplo de 0.01 más cercano (precio con centavos limpios).
        (valor * 100.0).roundToLong() / 100.0
    } else {
        // Si `valor` ya es un múltiplo, la división puede salir como 12.000000000000455,
        // y ceil(12.000000000000455)=13 — subiría un paso cuando no hay que subir nada.
        // El margen de 1e-9 tolera ese ruido sin comerse un centavo real.
        kotlin.math.ceil((valor / redondeo.paso) - 1e-9) * redondeo.paso
    }
}

private const val IVA = 0.12
private const val PEQUENO = 0.05
