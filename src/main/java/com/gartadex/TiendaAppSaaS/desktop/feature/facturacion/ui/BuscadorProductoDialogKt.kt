/*
 * Renders a detail panel for an item being added to a sale. DetalleFijo lays out a fixed header, a
 * scrollable middle and a fixed footer, and callers fill the middle and footer through its two
 * ColumnScope slots. For a product, the footer comes from DetalleProductoAcciones, which keeps no
 * state of its own: the quantity lives with the caller, arrives as cantidad and goes back through
 * onCantidad. That one value drives the shown amount, the subtotal, the error colour and whether
 * the add button is enabled. For a combo, DetalleComboContenido lists its parts and
 * DetalleComboAgregar's button depends only on stock.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.core.util.montoLinea
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import kotlin.Pair

/**
 * Shared frame for the detail panels: selector fills the middle and acciones fills the footer, and
 * both run in ColumnScope so their children stack vertically.
 */
@Composable
internal fun DetalleFijo(
    imageUrl: String?,
    nombre: String,
    etiqueta: String?,
    iconoFallback: ImageVector,
    info: List<Pair<String, String>>,
    precioDirecto: String?,
    selector: @Composable ColumnScope.() -> Unit,
    acciones: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Order is header, then middle, then footer; the middle's weight(1f) gives it all leftover
    // height, so only it scrolls while the header and footer stay in view.
    Column(Modifier.fillMaxSize()) {
        // Cabecera fija: imagen + título + datos + precio.
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 18.dp, end = 48.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // A fixed 128dp square, clipped to the large shape; with ContentScale.Fit any area the
            // image leaves uncovered shows the fotoProductoFondo colour.
            Box(
                Modifier.size(128.dp).clip(AppTheme.shapes.large).background(cs.fotoProductoFondo),
                contentAlignment = Alignment.TopStart
            ) {
                // The trailing content draws iconoFallback tinted onSurfaceVariant, with no
                // content description because nombre already describes the image.
                AppImagenRemota(
                    url = imageUrl,
                    contentDescription = nombre,
                    modifier = Modifier.fillMaxSize(),
                    variante = VarianteImagen.FULL,
                    placeholder = VarianteImagen.THUMB,
                    contentScale = ContentScale.Fit
                ) { Icon(iconoFallback, contentDescription = null, tint = cs.onSurfaceVariant) }
            }
            // weight(1f) gives the text column whatever row width is left after the 128dp image
            // and the 16dp gap, so long names wrap or ellipsize instead of pushing the image out.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // The badge is drawn only for a non-null etiqueta; an empty string still draws an
                // empty pill.
                etiqueta?.let {
                    AppText(
                        text = it,
                        modifier = Modifier.clip(AppTheme.badgeShape).background(cs.tertiaryContainer)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        style = ty.labelSmall,
                        color = cs.onTertiaryContainer,
                        fontWeight = FontWeight.Bold
                    )
                }
                AppText(
                    text = nombre,
                    style = ty.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // One label/value row per pair, in list order; an empty list adds nothing, and a
                // long value is cut to one line.
                for ((rotulo, valor) in info) {
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        AppText(
                            text = rotulo,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant
                        )
                        AppText(
                            text = valor,
                            style = ty.labelSmall,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
                // Shown only when the caller passes a preformatted price string; the text is not
                // formatted here.
                precioDirecto?.let {
                    AppText(text = it, style = ty.titleLarge, color = cs.primary, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Contenido específico, desplazable.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) { selector() }

        // Pie fijo.
        Column(
            Modifier.fillMaxWidth().background(cs.surfaceContainerLow).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) { acciones() }
    }
}

/**
 * Footer for a single product: a quantity stepper with a live subtotal on one row, then the add
 * button below it.
 */
@Composable
private fun ColumnScope.DetalleProductoAcciones(
    presentacion: PresentacionUiModel?,
    onAgregar: () -> Unit,
    seleccionable: Boolean,
    cantidad: Double,
    onCantidad: (Double) -> Unit,
    ty: Typography,
    cs: ColorScheme,
    producto: ProductoUiModel,
) {
    // The quantity is invalid when it is below the presentation's minimum
    val invalida = presentacion?.let { cantidad < it.cantidadMinima } ?: false
    // Stepper on the left takes the weighted width; the subtotal column sits at the right edge.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.weight(1f),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The handler is remembered under both onCantidad and cantidad, so a new lambda is
            // built whenever the quantity changes and decrementar always starts from the current
            // value instead of a captured old one.
            PasoCantidad(
                AppIcons.remove,
                false,
                remember(onCantidad, cantidad) { { onCantidad(decrementar(cantidad)) } },
            )
            // The minimum width keeps the stepper from shifting as the digit count changes; the
            // amount turns the error colour while it is below the presentation's minimum, for
            // example 0.5 against a minimum of 1.0.
            AppText(
                text = formatCantidad(cantidad),
                modifier = Modifier.widthIn(min = 56.dp).padding(horizontal = 8.dp),
                color = if (invalida) cs.error else cs.onSurface,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = ty.headlineSmall,
            )
            PasoCantidad(
                AppIcons.add,
                true,
                remember(onCantidad, cantidad) { { onCantidad(incrementar(cantidad)) } },
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            AppText(
                text = "Subtotal",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall,
            )
            // With no presentation the price falls back to 0.0, so the subtotal is montoLinea(0.0,
            // cantidad) rather than a missing value.
            AppText(
                text = formatCurrencyWithSymbol(montoLinea(presentacion?.precio ?: 0.0, cantidad)),
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                style = ty.titleMedium,
            )
        }
    }
    // Enabled only when all three hold: the item is selectable, a presentation exists and the
    // quantity is not below its minimum; with cantidad 0.5 and cantidadMinima 1.0 the button stays
    // disabled.
    AppButton(
        onAgregar,
        Modifier.fillMaxWidth(),
        seleccionable && presentacion != null && !invalida,
    ) {
        DetalleProductoButtonContent(producto, seleccionable)
    }
}

/**
 * Button label, switching between a prompt and an add-to-cart message on seleccionable.
 */
@Composable
private fun RowScope.DetalleProductoButtonContent(
    producto: ProductoUiModel,
    seleccionable: Boolean,
) {
    // Not selectable shows a prompt with no icon; this matches the disabled button, which can then
    // only be enabled once seleccionable turns true.
    if (!seleccionable) {
        AppText("Selecciona una presentación", style = MaterialTheme.typography.labelLarge)
    } else {
        AppIcon(
            imageVector = AppIcons.cart,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(Modifier.width(8.dp))
        // Only the first 14 characters of the name are used, so "Leche entera deslactosada"
        // becomes "Leche entera d"; maxLines and Ellipsis still cut the line if the button is
        // narrower.
        AppText(
            text = "Agregar ${producto.nombre.take(14)} al carrito",
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

// Lists the components of a combo, each with its name, optional presentation and quantity.
@Composable
internal fun ColumnScope.DetalleComboContenido(
    ty: Typography,
    cs: ColorScheme,
    combo: ComboUiModel,
) {
    AppText("Incluye", style = ty.labelLarge, fontWeight = FontWeight.SemiBold, color = cs.primary)
    // One row per component in list order; an empty list leaves only the "Incluye" heading.
    combo.componentes.forEach { comp ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weighted name column takes the spare width, so a long name ellipsizes while the
            // quantity at the right stays fully visible.
            Column(Modifier.weight(1f)) {
                AppText(
                    comp.nombre,
                    style = ty.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                comp.presentacionNombre?.let {
                    AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant)
                }
            }
            // The quantity goes through the same formatCantidad as the product stepper, prefixed
            // with a multiplication sign.
            AppText(
                "×${formatCantidad(comp.cantidad)}",
                style = ty.bodyMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// Add-to-cart button for a combo; disabled when it is out of stock.
@Composable
private fun ColumnScope.DetalleComboAgregar(
    onAgregar: () -> Unit,
    agotado: Boolean,
) {
    AppButton(
        onAgregar,
        modifier = Modifier.fillMaxWidth(),
        enabled = !agotado,
    ) {
        AppIcon(AppIcons.shoppingCart, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(Dimens.spaceMedium))
        // The label follows agotado, so a disabled button also says why it cannot be used.
        AppText(if (agotado) "Sin existencia" else "Agregar al carrito")
    }
}
