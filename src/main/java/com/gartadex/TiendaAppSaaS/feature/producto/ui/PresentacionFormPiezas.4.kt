package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Full-screen panel that derives a sale price from the cost and the profit configuration. The
 * chosen price goes out through onUsar in cents, and every configuration change goes out through
 * onConfig.
 */
@Composable
internal fun GestorPrecioPanel(
    costoInicial: Double?,
    nombre: String,
    precioInicialCents: Long,
    config: GestorPrecioConfig,
    onConfig: (GestorPrecioConfig) -> Unit,
    onUsar: (Long) -> Unit,
    onVolver: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // The cost is locked only when a positive cost is passed in. A null or zero cost leaves the
    // field editable.
    val bloqueado = costoInicial != null && costoInicial > 0.0
    // Texto en vivo para formatear bien quetzales y centavos (ej. 9.40) en vez de float repr (9.399999).
    val costoTexto = remember { mutableStateOf(costoInicial?.takeIf { it > 0 }?.fmtCosto() ?: "") }
    // Precio final elegido por el usuario (en quetzales). Si es null, el precio se CALCULA. Si tiene valor,
    // el % de ganancia se DEDUCE de ese precio (el usuario manda sobre el %).
    // Sembrado con el precio guardado (centavos → quetzales) si existe, para que al abrir muestre el precio
    // real y no un cálculo del producto. Si no hay precio guardado, el precio se calcula.
    val precioFijo = remember {
        // Zero or negative cents count as no saved price. For example, 1250 cents is seeded as
        // 12.5 quetzales.
        mutableStateOf<Double?>(precioInicialCents.takeIf { it > 0 }?.let { it / 100.0 })
    }
    val costo = costoTexto.value.toDoubleOrNull() ?: 0.0
    // Al entrar con un precio guardado, deduce el % desde dentro de la composición.
    // Corre una vez al montar: el precio manda y el % queda coherente.
    LaunchedEffect(Unit) {
        // Runs once on the first composition, using the cost and config at that moment. Later
        // edits do not re-run it.
        val p = precioFijo.value
        if (p != null) onConfig(config.conGananciaDesde(calcularDesdePrecio(costo, config, p)))
    }
    // Con precio elegido, el resultado se deduce de ese precio; si no se puede deducir,
    // se calcula desde la configuración.
    val res = remember(costo, config, precioFijo.value) {
        val p = precioFijo.value
        if (p != null) calcularDesdePrecio(costo, config, p) ?: calcularGestorPrecio(costo, config)
        else calcularGestorPrecio(costo, config)
    }
    // Aplica un cambio a la configuración actual.
    val cambiar = remember(onConfig, config) { { f: (GestorPrecioConfig) -> GestorPrecioConfig -> cambiarConfig(onConfig, config, precioFijo, f) } }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Barra de contexto con botón Volver.
        EncabezadoPanel("Gestor de precio de venta", nombre.ifBlank { "Presentación" }, onVolver)
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            horizontalAlignment = Alignment.Start,
        ) {
            Titulo("Costo de la presentación", "Costo de esta presentación (costo del producto × factor).")
            // Costo de la presentación (la base del cálculo). Editable solo si no viene dado.
            if (bloqueado) CampoFijo("Costo", "Q " + costoTexto.value)
            else AppTextField(value = costoTexto.value, onValueChange = remember { { s -> cambiarCostoTexto(costoTexto, precioFijo, s) } }, modifier = Modifier.fillMaxWidth(), label = "Costo", leadingIcon = { Text("Q", color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.labelMedium) }, textAlign = TextAlign.End)

            val modoDesc = when (config.modo) {
                ModoGanancia.MARGEN -> "Margen: la ganancia como % del precio de venta. Es lo que usa el detalle de margen."
                ModoGanancia.MARKUP -> "Utilidad sobre costo: la ganancia como % de lo que te costó. Más intuitivo para muchos."
                ModoGanancia.FIJO -> "Ganancia fija: sumas un monto fijo en quetzales sobre el costo, sin importar el porcentaje."
            }
            Titulo("¿Cómo quieres tu ganancia?", modoDesc)
            // The selected segment is config.modo.ordinal, so these labels must stay in the
            // declaration order of ModoGanancia.
            Segmento(listOf("Margen" to "% venta", "Utilidad" to "% costo", "Fijo" to "en Q"), config.modo.ordinal, remember(cambiar) { { i -> seleccionarModo(cambiar, i) } })
            // % de ganancia (Margen/Utilidad) o monto fijo (Fijo), según el modo elegido arriba
            if (config.modo == ModoGanancia.FIJO) {
                CampoNumero("Ganancia fija (Q)", config.gananciaFija, onCambio = remember(cambiar) { { v -> cambiarGananciaFijaDecimal(cambiar, v) } })
                // Quick amounts in quetzales. The percent pills below use a different scale.
                Pills(listOf(3, 5, 10, 15, 20), config.gananciaFija, remember { { v -> valorGananciaFijaEntero(v) } }, remember(cambiar) { { v -> cambiarGananciaFijaDecimal(cambiar, v) } })
            } else {
                CampoNumero("Ganancia (%)", config.gananciaPct, onCambio = remember(cambiar) { { v -> cambiarGananciaPct(cambiar, v) } })
                Pills(listOf(20, 25, 30, 40, 50), config.gananciaPct, remember { { v -> valorGananciaPctEntero(v) } }, remember(cambiar) { { v -> cambiarGananciaPctDecimal(cambiar, v) } })
            }

            val regDesc = when (config.regimen) {
                RegimenPrecio.GENERAL -> "General: cobras IVA del 12% al cliente (es un traslado, no es tu ganancia)."
                RegimenPrecio.PEQUENO -> "Pequeño contribuyente: no cobras IVA, pero pagas 5% sobre la venta. Ese 5% sí sale de ti."
                RegimenPrecio.EXENTO -> "Sin afiliación: no cobras IVA ni pagas impuesto sobre la venta. El precio es tu costo más la ganancia."
            }
            Titulo("Régimen fiscal", regDesc)
            // Selection comes from the ordinal, so the order must match RegimenPrecio's
            // declaration order.
            Segmento(listOf("General" to "IVA 12%", "Pequeño" to "5% venta", "Sin IVA" to "0%"), config.regimen.ordinal, remember(cambiar) { { i -> seleccionarRegimen(cambiar, i) } })

            Interruptor("Comisión de POS / tarjeta", "El datáfono se queda un %. Se suma para no perder margen.", config.comisionOn, remember(cambiar) { { v -> cambiarComision(cambiar, v) } })
            if (config.comisionOn) CampoNumero("Comisión (%)", config.comisionPct, onCambio = remember(cambiar) { { v -> cambiarComisionPct(cambiar, v) } })

            Interruptor("Otro costo fijo", "Empaque, envío, etiqueta… un monto por unidad vendida.", config.otroOn, remember(cambiar) { { v -> cambiarOtroOn(cambiar, v) } })
            if (config.otroOn) CampoNumero("Otro costo (Q)", config.otroMonto, onCambio = remember(cambiar) { { v -> cambiarOtroMonto(cambiar, v) } })

            // Redondeo hacia arriba: al cuarto o al entero siguiente.
            Interruptor("Redondear hacia arriba", "Deja precios más limpios en el mostrador.", config.redondeo != RedondeoGestor.NINGUNO, remember(cambiar) { { v -> cambiarRedondeo(cambiar, v) } })
            // Shown only while rounding is on. Index 0 means CUARTO, and any other non-NINGUNO
            // value shows as index 1.
            if (config.redondeo != RedondeoGestor.NINGUNO) Segmento(listOf("Al cuarto" to ".25 / .50 / .75", "Al entero" to "Q siguiente"), if (config.redondeo == RedondeoGestor.CUARTO) 0 else 1, remember(cambiar) { { i -> seleccionarRedondeo(cambiar, i) } })

            // Keyed on costo as well, so a typed price is interpreted against the current cost.
            ResultadoGestor(res, remember(onConfig, config, costo) { { v -> cambiarResultado(onConfig, config, costo, precioFijo, v) } })
        }
        Row(modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End), verticalAlignment = Alignment.CenterVertically) {
            AppTextButton(onClick = onVolver, text = { Text("Volver") })
            // Keyed on res so the button sends the price currently shown. It is disabled while the
            // result is not valid.
            AppButton(onClick = remember(onUsar, res) { { onUsar(res.precioFinalCents()) } }, enabled = res.valido) {
                Text("Usar Q " + res.precioFinal.fmtCosto())
            }
        }
    }
}

/**
 * Result card: cost, an editable breakdown, a profit/tax metric pair and the final price with its
 * band indicator.
 */
@Composable
private fun ResultadoGestor(n: GestorPrecioResultado, onPrecioCambia: (Double?) -> Unit) {
    val colors = AppTheme.colorScheme
    // Borde BICOLOR: IZQUIERDA = ganancia/margen (no toca la venta, favorable: verde);
    // DERECHA = lo que se lleva bolo (IVA, comisión, fijo: también viven de la venta: ámbar).
    val izqLab = when (n.modo) {
        ModoGanancia.MARGEN -> "Margen por entre venta"
        ModoGanancia.FIJO -> "Ganancia fija"
        ModoGanancia.MARKUP -> "Ganancia"
    }
    val izqVal = when (n.modo) {
        ModoGanancia.MARGEN -> "${n.margenPct.fmtGestor()}%"
        ModoGanancia.FIJO -> "Q " + n.ganancia.fmtCosto()
        ModoGanancia.MARKUP -> "Q " + n.ganancia.fmtCosto()
    }
    val derLab = when (n.regimen) {
        RegimenPrecio.GENERAL -> "IVA (se cobra)"
        RegimenPrecio.PEQUENO -> "Impuesto 5%"
        RegimenPrecio.EXENTO -> "Sin IVA"
    }
    // Typing a price is offered only when there is a positive pre-rounding price to start from.
    val puedeEditar = n.precioAntesRedondeo.toDouble() > 0.0
    Card(
        colors = CardDefaults.cardColors(containerColor = colors.surfaceVariant),
        shape = AppTheme.shapes.large,
        border = BorderStroke(2.dp, colors.outlineVariant.copy(alpha = SurfaceBorderInactiveAlpha)),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), horizontalAlignment = Alignment.Start) {
            Row {
                Text("Costo de la presentación", color = colors.onSurfaceVariant, style = AppTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                Text("Q " + n.costoVenta.fmtCosto(), color = colors.onSurfaceVariant, style = AppTheme.typography.titleSmall)
            }
            // Desglose con calor por RANGO (% de ganancia del PRECIO; neutro si está dentro / verde si es
            // favorable abajo). Editable escribiendo un precio (en vivo).
            DesgloseCostoRango(costo = n.costoVenta, precioAntes = n.precioAntesRedondeo, precioFinal = n.precioFinal, valido = n.valido, onPrecioCambia = onPrecioCambia)
            // Left side, in green, is the profit as a percent (MARGEN) or in quetzales. Right
            // side, in amber, is the tax amount.
            MetricaBorde(izqLab, izqVal, OfertasVerde, derLab, "Q " + n.impuesto.fmtCosto(), MetricaAmbar)
            HorizontalDivider(color = colors.outlineVariant, modifier = Modifier.padding(vertical = Dimens.spaceXS))
            Row(verticalAlignment = Alignment.Top) {
                Text("Precio", color = colors.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
                Column(modifier = Modifier.weight(1f).padding(start = Dimens.spaceSmall), horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(
                        "Q " + n.precioFinal.fmtCosto(),
                        color = colors.primary,
                        style = AppTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold),
                    )
                    // The band is always classified in MARGEN mode, whatever mode the user chose.
                    // Both values are compared in cents.
                    when (CeldaListado.clase(productoCents = n.costoVenta.toCentavos(), precioCents = n.precioFinal.toCentavos(), modo = ModoGanancia.MARGEN)) {
                        FranjaCelda.SUBIDO -> MicroAlzaFila(actual = n.precioAntesRedondeo, anterior = n.costoVenta, modo = ModoGanancia.MARGEN)
                        FranjaCelda.BAJO -> AguaMinimaFila(precioCents = n.precioFinal.toCentavos())
                        else -> Unit
                    }
                }
            }
            // Rounding alone can push the final price under cost, so this warning is separate from
            // the validity check.
            if (n.redondeoALcance) Text("El redondeo llevó el precio por debajo de tu costo: revisa la ganancia.", color = OfertasRojo, style = AppTheme.typography.labelSmall, modifier = Modifier.fillMaxWidth())
            if (puedeEditar) Text("Escríbelo arriba para fijar la ganancia: el precio manda y el % se deduce.", color = colors.onSurfaceVariant, style = AppTheme.typography.labelSmall, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Whole numbers print without decimals: 30.0 gives "30" and 27.5 gives "27.5". 33.333 gives
 * "33.3". Infinity is excluded because floor(∞) equals ∞ and toLong would clamp it. "%.1f" uses
 * the default locale, so the separator may be a comma.
 */
private fun Double.fmtGestor(): String =
    if (this == Math.floor(this) && !isInfinite()) this.toLong().toString() else "%.1f".format(this)
