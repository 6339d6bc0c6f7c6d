/*
 * Draws a read-only mock of the sales screens that follows a ConfiguracionVentasFormState, so each
 * sales setting can be seen in effect. VentasPreview splits the form into seven scenes stacked top
 * to bottom and gives each scene only the fields it shows. Most scenes wrap their body in
 * EscenaCard and build it from the small mock rows, fields, buttons and pills further down, filled
 * with fixed sample products and amounts. Money text comes from quetzales, and the suggested-price
 * scene gets its figures from precioSugerido using the form's margins and rounding types. Nothing
 * here holds state or writes back to the form.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider
import kotlin.math.ceil
import kotlin.math.roundToLong

/**
 * Stacks the scenes in a fixed order, each reading only its own fields from form; the gap between
 * scenes is the medium space plus 2 dp. A caller's modifier is applied first, but the column
 * always fills the available width.
 */
@Composable
fun VentasPreview(
    form: ConfiguracionVentasFormState,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium + 2.dp),
    ) {
        EscenaFlujoVenta(form.tipoVenta)
        EscenaPresentaciones(form.ordenPresentaciones)
        EscenaDuplicado(form.comportamientoDuplicado)
        EscenaCobro(form.autorellenarEfectivo, form.autoSeleccionarCF, form.guardarLocalPrincipal)
        // Receives both margins, the set of rounding types and the cost-button switch, because the
        // suggestion rows, the highlighted row and the floor line depend on all four.
        EscenaPrecioSugerido(
            form.margenMinimo, form.margenDefault, form.tiposRedondeo, form.mostrarBotonCostos,
        )
        EscenaComprobante(form.mostrarSelloDetalle, form.formatoCompartir)
        EscenaOperacion(form.maxVentasLocal, form.logoutAlCerrarTurno)
    }
}

// Producto ancla para ejemplificar precios y presentaciones. Es dato ficticio estático de la
// vista previa.
private const val PRODUCTO_EJEMPLO = "Gaseosa 600 ml"

/**
 * Sample cost and unit price for the sample product; the same 7.50 and 12.00 appear as literals in
 * the price, duplicate and receipt scenes.
 */
private const val COSTO_EJEMPLO = 7.5

private const val PRECIO_EJEMPLO = 12.0

@Composable
private fun EscenaFlujoVenta(tipoVenta: TipoVenta) {
    // The when is used as an expression, so it must cover every TipoVenta and a new sale type will
    // not compile until its stage list is added here; DIRECTA has three stages, the other two have
    // four and differ only in the last.
    val etapas = when (tipoVenta) {
        TipoVenta.DIRECTA -> listOf("Carrito", "Cobro", "Entrega")
        TipoVenta.CON_PREPARACION -> listOf("Carrito", "Cobro", "Preparación", "Entrega")
        TipoVenta.CON_PREP_Y_ENTREGA -> listOf("Carrito", "Cobro", "Preparación", "Envío")
    }
    EscenaCard(titulo = "Recorrido del pedido", subtitulo = tipoVenta.label) {
        // Each stage is a circle holding its 1-based position from forEachIndexed, followed by its
        // name; with DIRECTA the circles read 1, 2, 3.
        etapas.forEachIndexed { i, etapa ->
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium - 4.dp),
            ) {
                Box(
                    modifier = Modifier
                        .size(Dimens.IconSize)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primary),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "${i + 1}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                }
                Text(etapa, style = MaterialTheme.typography.bodySmall)
            }
            // Draws the connector only between stages, so the list ends on the last circle rather
            // than on a trailing line.
            if (i != etapas.lastIndex) {
                // Conector vertical de la etapa, alineado bajo el círculo.
                Box(
                    modifier = Modifier
                        .padding(start = 11.dp)
                        .width(2.dp)
                        .height(6.dp)
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )
            }
        }
    }
}

/**
 * Sample presentation: display name, price and how many single units it contains (equivale), which
 * is the key for the CANTIDAD order.
 */
private data class P(val nombre: String, val precio: Double, val equivale: Int)

@Composable
private fun EscenaPresentaciones(orden: OrdenPresentacionPos) {

    val base = listOf(
        P("Unidad", 12.0, 1),
        P("Six-pack", 68.0, 6),
        P("Caja", 260.0, 24),
    )
    /**
     * Sorting returns a new list and leaves base as declared. PRECIO_ASC and CANTIDAD both give
     * Unidad, Six-pack, Caja here because price rises with units; PRECIO_DESC starts with Caja;
     * NOMBRE compares strings case-sensitively, giving Caja, Six-pack, Unidad.
     */
    val ordenadas = when (orden) {
        OrdenPresentacionPos.PRECIO_ASC -> base.sortedBy { it.precio }
        OrdenPresentacionPos.PRECIO_DESC -> base.sortedByDescending { it.precio }
        OrdenPresentacionPos.CANTIDAD -> base.sortedBy { it.equivale }
        OrdenPresentacionPos.NOMBRE -> base.sortedBy { it.nombre }
    }
    EscenaCard(titulo = "Al elegir la presentación", subtitulo = orden.label) {
        ordenadas.forEach { p ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(p.nombre, style = MaterialTheme.typography.bodySmall)
                // "%.2f" formats with the default locale, so the decimal separator follows the
                // device; in a dot locale 68.0 prints as 68.00.
                Text(
                    "S/ ${"%.2f".format(p.precio)} · ${p.equivale} und.",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}

/** Shows how a repeated item ends up in the ticket for the chosen behaviour. */
@Composable
private fun EscenaDuplicado(c: ComportamientoItemDuplicado) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The when must cover every ComportamientoItemDuplicado, and so must the caption's when
        // below, so a new behaviour needs both a row mock and a caption.
        when (c) {
            // The same sample product added twice collapses into one row: 2 × Q12.00 totalling
            // Q24.00.
            ComportamientoItemDuplicado.INCREMENTAR -> FilaMock("Gaseosa 600 ml", "2 × ${quetzales(12.0)}", quetzales(24.0))
            ComportamientoItemDuplicado.NUEVA_LINEA -> {
                // One identical row per addition, each 1 × Q12.00.
                repeat(2) { FilaMock("Gaseosa 600 ml", "1 × ${quetzales(12.0)}", quetzales(12.0)) }
            }
        }
        AppText(
            text = when (c) {
                ComportamientoItemDuplicado.INCREMENTAR -> "Una sola línea con la cantidad sumada"
                ComportamientoItemDuplicado.NUEVA_LINEA -> "Dos líneas: cada una admite su propio precio o descuento"
            },
            style = AppTheme.typography.labelSmall,
            color = AppTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Mock of the checkout form: prefilled fields and the order of the two action buttons. */
@Composable
private fun EscenaCobro(autorellenarEfectivo: Boolean, autoSeleccionarCF: Boolean, guardarLocalPrincipal: Boolean) {
    // Sample total equal to the two 12.00 units of the duplicate scene; it is the amount shown as
    // prefilled cash received.
    val total = 24.0
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The third argument dims the value when the option is off, so "Sin seleccionar" and the
        // dash read as empty placeholders.
        CampoMock("Cliente", if (autoSeleccionarCF) "Consumidor Final" else "Sin seleccionar", !autoSeleccionarCF)
        CampoMock("Efectivo recibido", if (autorellenarEfectivo) quetzales(total) else "—", !autorellenarEfectivo)
        Spacer(Modifier.height(2.dp))
        // The main action is always drawn first and filled; the switch only decides which of the
        // two buttons takes that place.
        if (guardarLocalPrincipal) {
            BotonMock("Guardar en local", AppIcons.save, principal = true)
            BotonMock("Procesar pago", AppIcons.payments, principal = false)
        } else {
            BotonMock("Procesar pago", AppIcons.payments, principal = true)
            BotonMock("Guardar en local", AppIcons.save, principal = false)
        }
    }
}

@Composable
private fun EscenaPrecioSugerido(
    margenMinimo: Int,
    margenDefault: Int,
    tipos: Set<TipoRedondeo>,
    mostrarBotonCostos: Boolean,
) {
    val cs = AppTheme.colorScheme
    // Redondeo más fino entre los tipos seleccionados.
    val masFino = TipoRedondeo.masFino(tipos.map { it.name })
    EscenaCard(
        titulo = "Al sugerir un precio",
        subtitulo = "Costo de ejemplo ${quetzales(7.50)}",
    ) {
        // The colour scheme read above is passed down so the content's caption uses the same
        // scheme.
        EscenaPrecioSugeridoContent(mostrarBotonCostos, cs, margenMinimo, masFino, tipos, margenDefault)
    }
}

@Composable
private fun EscenaComprobante(
    mostrarSello: Boolean,
    formato: FormatoCompartirUi,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    EscenaCard(
        titulo = "Al ver y compartir la venta",
        subtitulo = formato.label,
    ) {
        // Colours and typography are read here and handed to the content, which also uses the
        // format to pick the receipt heading.
        EscenaComprobanteContent(cs, mostrarSello, formato, ty)
    }
}

@Composable
private fun EscenaOperacion(
    maxVentasLocal: Int,
    logoutAlCerrarTurno: Boolean,
) {
    // A buffer of 0 is described as immediate sync; any other value is shown as a buffer of that
    // many sales, e.g. 5 gives "Colchón de 5 ventas".
    EscenaCard(
        titulo = "En la operación diaria",
        subtitulo = if (maxVentasLocal == 0) "Sincronización inmediata"
        else "Colchón de $maxVentasLocal ventas",
    ) {
        EscenaOperacionContenido(maxVentasLocal, logoutAlCerrarTurno)
    }
}

/** Tarjeta elevada con título, subtítulo y el contenido de la escena. */
@Composable
private fun EscenaCard(
    titulo: String,
    subtitulo: String,
    content: @Composable () -> Unit,
) {
    // Title in semibold onSurface, subtitle in primary, then a medium spacer before the body;
    // content runs inside the padded column, so every scene body gets the large padding on all
    // sides.
    val cs = AppTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceLarge),
        ) {
            AppText(
                titulo,
                style = AppTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
            )
            AppText(subtitulo, style = AppTheme.typography.labelSmall, color = cs.primary)
            Spacer(Modifier.height(Dimens.spaceMedium))
            content()
        }
    }
}

// Preview row with a principal text, a secondary text and a value.
@Composable
private fun FilaMock(
    principal: String,
    secundario: String,
    valor: String,
    resaltada: Boolean = false,
    compacta: Boolean = false
) {
    val cs = AppTheme.colorScheme
    // weight(1f) on the text column pushes the value to the right edge. resaltada tints the
    // background with 8 % primary and colours the value primary; compacta trims the vertical
    // padding from 6 to 4 dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(if (resaltada) cs.primary.copy(alpha = 0.08f) else cs.surfaceContainerHigh)
            .padding(
                horizontal = Dimens.spaceMedium,
                vertical = if (compacta) 4.dp else 6.dp
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            AppText(principal, style = AppTheme.typography.labelMedium, color = cs.onSurface)
            AppText(
                secundario,
                style = AppTheme.typography.labelSmall,
                color = cs.onSurfaceVariant
            )
        }
        AppText(
            valor,
            style = AppTheme.typography.labelMedium,
            fontWeight = FontWeight.SemiBold,
            color = if (resaltada) cs.primary else cs.onSurface
        )
    }
}

@Composable
private fun CampoMock(etiqueta: String, valor: String, atenuado: Boolean) {
    val cs = AppTheme.colorScheme
    // Outlined field mock with the label above the value; when atenuado the value is drawn at half
    // the alpha of onSurfaceVariant so it reads as unfilled.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.medium)
            .padding(horizontal = Dimens.spaceMedium, vertical = 5.dp),
    ) {
        AppText(
            text = etiqueta,
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
        AppText(
            text = valor,
            style = AppTheme.typography.labelMedium,
            color = if (atenuado) cs.onSurfaceVariant.copy(alpha = 0.5f) else cs.onSurface,
        )
    }
}

@Composable
private fun BotonMock(texto: String, icono: ImageVector, principal: Boolean) {
    val cs = AppTheme.colorScheme
    // Principal buttons fill with primary and use onPrimary for icon and semibold text; others use
    // secondaryContainer colours and normal weight. The icon's content description is null,
    // leaving the text as the only label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(if (principal) cs.primary else cs.secondaryContainer)
            .padding(vertical = 7.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            icon = icono,
            contentDescription = null,
            tint = if (principal) cs.onPrimary else cs.onSecondaryContainer,
            modifier = Modifier.size(14.dp),
        )
        Spacer(Modifier.width(6.dp))
        AppText(
            text = texto,
            style = AppTheme.typography.labelMedium,
            color = if (principal) cs.onPrimary else cs.onSecondaryContainer,
            fontWeight = if (principal) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

@Composable
private fun PillEtapa(texto: String, destacada: Boolean) {
    val c = AppTheme.colorScheme
    // Highlighted pills get a 12 % primary background with primary text; others use
    // surfaceContainerHigh with onSurfaceVariant text.
    Box(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(
                if (destacada) c.primary.copy(alpha = 0.12f) else c.surfaceContainerHigh,
            )
            .padding(horizontal = 7.dp, vertical = 3.dp),
    ) {
        AppText(
            texto,
            color = if (destacada) c.primary else c.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

@Composable
private fun FilaIcono(icono: ImageVector, texto: String) {
    val c = AppTheme.colorScheme
    // The 16 dp icon is tinted with the same onSurfaceVariant as its labelSmall text.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppIcon(icono, null, modifier = Modifier.size(16.dp), tint = c.onSurfaceVariant)
        AppText(
            texto,
            color = c.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/** Costo × margen → precio sugerido, redondeado hacia arriba al paso del tipo de redondeo. */
private fun precioSugerido(costo: Double, margenPct: Int, tipo: TipoRedondeo): Double {
    // Con margen de 100 % o más no se aplica el margen (evita dividir por cero o por negativo).
    val crudo = if (margenPct >= 100) costo else costo / (1.0 - margenPct / 100.0)
    // crudo treats margenPct as a share of the sale price: cost 7.5 at 40 % gives 7.5 / 0.6 =
    // 12.5, which a step of 1.0 rounds up to 13.0 and a step of 0.5 keeps at 12.5. A negative
    // margin gives a price below cost, e.g. −20 % gives 7.5 / 1.2 = 6.25 before rounding.
    return ceil(crudo / tipo.paso) * tipo.paso
}

private fun quetzales(v: Double): String {
    // Works in whole cents so the text never shows float noise: 7.5 becomes 750 and prints
    // "Q7.50", 36.0 becomes 3600 and prints "Q36.00"; the cents are left-padded so 5 cents prints
    // as ".05". Amounts are expected to be non-negative.
    val c = (v * 100).roundToLong()
    return "Q${c / 100}.${(c % 100).toString().padStart(2, '0')}"
}

@Preview(name = "Ventas - escenas", widthDp = 420, heightDp = 1200)
@Composable
private fun VentasPreviewPreview() {
    // Renders every scene with the form's default state inside the project theme; the 1200 dp
    // height leaves room for the whole column.
    TiendaAppSaaSTheme { VentasPreview(ConfiguracionVentasFormState()) }
}

// Sale stages in a row, separated by arrows; the last stage is highlighted.
@Composable
private fun escenaFlujoVentaEtapas(etapas: List<String>) {
    // Draws one arrow fewer than there are stages, since the arrow comes before every pill except
    // the first; three stages give pill, arrow, pill, arrow, pill.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        etapas.forEachIndexed { i, etapa ->
            if (i > 0) {
                AppIcon(
                    descriptor = AppIcons.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = AppTheme.colorScheme.onSurfaceVariant,
                )
            }
            PillEtapa(texto = etapa, destacada = i == etapas.lastIndex)
        }
    }
}

// Presentations in the given order; the first row is highlighted.
@Composable
private fun escenaPresentacionesOrdenadas(ordenadas: List<P>) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        horizontalAlignment = Alignment.Start,
    ) {
        // The secondary text reads "6 unidades" for the six-pack and "1 unidad" whenever equivale
        // is 1 or less; prices go through quetzales.
        ordenadas.forEachIndexed { i, p ->
            FilaMock(
                principal = p.nombre,
                secundario = if (p.equivale > 1) "${p.equivale} unidades" else "1 unidad",
                valor = quetzales(p.precio),
                resaltada = i == 0,
            )
        }
    }
}

// Sugerencias de precio para un costo de ejemplo de Q7.50, una fila por tipo de redondeo activo.
@Composable
private fun EscenaPrecioSugeridoContent(
    mostrarBotonCostos: Boolean,
    cs: ColorScheme,
    margenMinimo: Int,
    masFino: TipoRedondeo,
    tipos: Set<TipoRedondeo>,
    margenDefault: Int
) {
    // When the cost button is hidden, a notice comes first, but the suggestion rows below are
    // still drawn so the margins keep their visible effect.
    if (!mostrarBotonCostos) {
        AppText(
            "El botón de análisis de costos [F4] está oculto en el selector: el cajero no ve estas sugerencias ni el costo del producto.",
            style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant
        )
        Spacer(Modifier.height(6.dp))
    }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Walking entries and keeping those in the set puts the rows in the enum's declaration
        // order, whatever order the set holds; an empty set draws no rows. Each label is cut at
        // its first "(" and trimmed, while a label without "(" is kept whole.
        TipoRedondeo.entries.filter { it in tipos }.forEach { t ->
            FilaMock(
                t.label.substringBefore("(").trim(),
                "margen $margenDefault%",
                quetzales(precioSugerido(7.50, margenDefault, t)),
                resaltada = t == masFino
            )
        }
        // The floor combines the minimum margin with the finest selected rounding, the same type
        // highlighted in the rows above.
        AppText(
            "Piso: " + quetzales(precioSugerido(7.50, margenMinimo, masFino)) +
                " con el margen mínimo de " + margenMinimo + "%",
            style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant
        )
    }
}

@Composable
private fun EscenaPrecioSugeridoRetry(
    margenMinimo: Int,
    margenDefault: Int,
    tipos: Set<TipoRedondeo>,
    mostrarBotonCostos: Boolean
) {
    // Passes its four arguments unchanged and in the same order to EscenaPrecioSugerido.
    EscenaPrecioSugerido(margenMinimo, margenDefault, tipos, mostrarBotonCostos)
}

/**
 * Maqueta de comprobante de venta con datos fijos y un sello opcional de "PAGADO".
 */
@Composable
private fun EscenaComprobanteContent(
    cs: androidx.compose.material3.ColorScheme,
    mostrarSello: Boolean,
    formato: FormatoCompartirUi,
    ty: androidx.compose.material3.Typography,
) {
    // The Box layers the stamp over the receipt column; since it is declared second, the stamp
    // draws on top.
    Box(Modifier.fillMaxWidth()) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainerHigh)
                .padding(Dimens.spaceMedium + 2.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Only TICKET gets the ticket heading; every other format shows the generic receipt
            // heading.
            AppText(
                if (formato == FormatoCompartirUi.TICKET) "TICKET DE VENTA" else "COMPROBANTE DE VENTA",
                style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold,
            )
            AppText(
                "DOC-000184", style = ty.labelSmall, color = cs.onSurfaceVariant,
            )
            AppDashedDivider()
            // Single sample line, 3 × Q12.00 = Q36.00, which the TOTAL row repeats.
            FilaMock("Gaseosa 600 ml", "3 × ${quetzales(12.0)}", quetzales(36.0), compacta = true)
            AppDashedDivider()
            Row(Modifier.fillMaxWidth()) {
                AppText("TOTAL", Modifier.weight(1f), style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                AppText(quetzales(36.0), style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            }
        }

        if (mostrarSello) {
            // Modifier order matters here: rotate comes before the border and inner padding, so
            // frame and text tilt together 12 degrees counterclockwise, while the end padding is
            // applied before the rotation and stays level.
            Box(
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = Dimens.spaceMedium + 2.dp)
                    .rotate(-12f)
                    .border(1.5.dp, cs.primary.copy(alpha = .70f), AppTheme.shapes.small)
                    .padding(horizontal = Dimens.spaceMedium, vertical = 2.dp),
            ) {
                AppText(
                    "PAGADO",
                    style = ty.labelSmall,
                    color = cs.primary.copy(alpha = .70f),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

@Composable
private fun EscenaOperacionContenido(maxVentasLocal: Int, logoutAlCerrarTurno: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The text follows the same rule as EscenaOperacion's subtitle: 0 means each sale is
        // uploaded on confirmation, any other count describes a rolling buffer of that many sales
        // that have not been uploaded.
        FilaIcono(
            icono = AppIcons.cloudOff,
            texto = if (maxVentasLocal == 0) {
                "Cada venta se sube apenas se confirma. Sin red, se encolan y suben al volver."
            } else {
                "El dispositivo conserva las últimas $maxVentasLocal ventas sin subir. " +
                    "Cada venta nueva empuja la más antigua al servidor."
            },
        )
        FilaIcono(
            icono = AppIcons.logout,
            texto = if (logoutAlCerrarTurno) {
                "Al terminar el cierre, en el POS o en el backoffice, el botón Listo cierra la " +
                    "sesión para que nadie más use la cuenta en el equipo."
            } else {
                "Al terminar el cierre se vuelve a la pantalla principal con la sesión abierta."
            },
        )
    }
}
