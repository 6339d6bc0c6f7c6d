/*
 * Renders the side panel that summarizes a selected product: a header with the name and reload and
 * close actions, a photo carousel, classification chips, the sale prices, a button to the full
 * detail and grouped data rows. ProductoResumenContent draws on two sources. One is the listing
 * row found by selectedId in the current page and the other is the loaded detail. It passes both
 * down so that DatosResumen can choose a source field by field. PreciosVentaResumen filters and
 * orders the sale presentations. PrecioPorSubdivisionDialog builds a per-level price table by
 * dividing a presentation price by the running product of subdivision quantities. Sample builders
 * and a preview send static data through the same path.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetailCompleteFull
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoDetalleBasicoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadge
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Builds up to three summary sections (identification, inventory or status, and cost) from
 * whichever of the listing row and the loaded detail is present. Either one may be null, but the
 * caller only invokes this when at least one exists.
 */
@Composable
private fun DatosResumen(
    fila: ProductoListadoUiResponse?,
    p: ProductoDetalleBasicoResponse?,
    nivel: NivelInventario,
    mostrarCostos: Boolean,
) {
    // Detail values win over the listing row for code and category, and a missing value becomes an
    // empty string that the row helpers later show as an em dash.
    val codigo = p?.codigoInterno ?: fila?.codigo.orEmpty()
    val categoria = p?.categoriaNombre ?: fila?.categoriaNombre.orEmpty()
    // With neither source carrying a state, the product counts as active, so an absent value never
    // shows "Inactivo".
    val activo = p?.estado ?: fila?.estado ?: true
    // Stock takes the opposite precedence, with the listing row first and then the detail. A
    // product known from neither source shows zero.
    val stock = fila?.stock ?: p?.stockActual ?: Decimal.ZERO
    val unidad = fila?.unidad ?: p?.unidadMedidaNombre
    // Cost is nullable on purpose, because a null here drops the whole cost section below instead
    // of printing an empty row.
    val costo = p?.precioCosto ?: fila?.precioCosto
    // Servicio => nunca muestra inventario.
    val muestraStock = nivel.muestraExistencia && (p == null || !p.esServicio)

    // Code and category rows are always rendered, even when both values are blank.
    SeccionResumen(AppIcons.qrCode2, "Identificación", "Datos de referencia del producto") {
        datosResumenCodigoCategoria(codigo, categoria)
    }
    // One flag picks the icon, title and subtitle together. For example, a service product or a
    // level without existence visibility gets the "Estado" header with the check icon, and its
    // stock row is skipped.
    SeccionResumen(
        if (muestraStock) AppIcons.inventory2 else AppIcons.checkCircle,
        if (muestraStock) "Inventario" else "Estado",
        if (muestraStock) "Existencias y estado" else "Disponibilidad del producto",
    ) {
        // The unit falls back to an em dash here, so the stock helper always receives a non-null
        // string.
        datosResumenStockEstado(muestraStock, stock, unidad ?: "—", activo)
    }
    // The cost section appears whenever any cost value exists; whether its amount is actually
    // revealed is left to mostrarCostos inside the row helper.
    if (costo != null) {
        SeccionResumen(AppIcons.payments, "Costo", "Precio de costo de referencia") {
            datosResumenCosto(costo, mostrarCostos)
        }
    }
}

/**
 * Bloque visual de una sección (icono + título + subtítulo) seguido de una tarjeta
 * de contenido agrupando los items.
 */
@Composable
private fun SeccionResumen(
    icono: ImageVector,
    titulo: String,
    subtitulo: String,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The header sits outside the card and the rows inside it, separated by the medium spacing.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        SeccionEncabezado(icono = icono, titulo = titulo, subtitulo = subtitulo)
        // Rows stack at the top with no spacing of their own, because each FilaResumen already
        // enforces a minimum control height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(AppTheme.colorScheme.surfaceContainerLow)
                .padding(
                    horizontal = Dimens.spaceMedium,
                    vertical = Dimens.spaceSmall,
                ),
            verticalArrangement = Arrangement.Top,
        ) {
            content()
        }
    }
}

// ── Componentes privados ──────────────────────────────────────

@Composable
private fun FilaResumen(
    icono:          ImageVector,
    label:          String,
    valor:          String,
    monto:          Boolean = false,
) {
    // Icon and label have no weight, so the Row measures them first at their natural width, and
    // the value takes whatever width remains.
    val cs = AppTheme.colorScheme

    // Altura mínima alineada con los campos.
    // Si el texto hace wrap a 2 líneas la fila crece naturalmente, ya que heightIn solo fija el mínimo.
    Row(
        modifier          = Modifier
            .fillMaxWidth()
            .heightIn(min = Dimens.controlHeight),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment     = Alignment.CenterVertically,
    ) {
        AppIcon(
            icono,
            contentDescription = null,
            modifier           = Modifier.size(Dimens.ventaInfoIconSize),
            tint               = cs.onSurfaceVariant,
        )
        AppText(
            text     = label,
            color    = cs.onSurfaceVariant,
            style    = AppTheme.typography.bodySmall,
            // Fijado en 1: el label no compite con el valor en espacio.
            maxLines = 1,
        )
        AppText(
            text       = valor,
            // La columna DERECHA recibe todo el espacio libre via weight.
            // Esto garantiza que cuando el valor necesite 2 líneas
            // tenga todo el ancho disponible y no se quede encajonado.
            modifier   = Modifier.weight(1f),
            color      = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign  = TextAlign.End,
            overflow   = TextOverflow.Ellipsis,
            // Hasta 2 líneas: los textos largos hacen wrap antes de truncarse con "...".
            maxLines   = 2,
            style      = if (monto) AppTheme.typography.bodyMedium.merge(TNUM)
                         else       AppTheme.typography.bodyMedium,
        )
    }
}

/**
 * Read-only badge used for the product flags shown above the prices, drawn in the neutral
 * surface-variant colors rather than an accent.
 */
@Composable
private fun ClasificacionChip(
    texto: String,
    icono: ImageVector,
) {
    val cs = MaterialTheme.colorScheme
    AppBadge(
        text = texto,
        leadingIcon = icono,
        color = cs.surfaceVariant,
        contentColor = cs.onSurfaceVariant
    )
}

/**
 * Shows the sale presentations of a product as cards under a section header. It handles three
 * states: an error before any data arrived, a placeholder while nothing is loaded, and the
 * filtered, ordered list.
 */
@Composable
fun PreciosVentaResumen(
    presentaciones: List<PresentacionProductoResponse>?,
    isLoading:      Boolean,
    error:          String?,
    onReintentar:   () -> Unit
) {
    val cs = AppTheme.colorScheme

    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        SeccionEncabezado(
            icono    = AppIcons.sell,
            titulo   = "Precios de venta",
            subtitulo = "Presentaciones disponibles para vender"
        )

        // The branch order matters: an error only wins while there is no list yet, so a list that
        // did arrive is shown even if an error string is also present.
        when {
            presentaciones == null && error != null ->
                ErrorSeccionView(error, onReintentar, isLoading)

            // The fixed 72 dp box keeps the section height stable. When not loading and without an
            // error, the box stays empty rather than collapsing.
            presentaciones == null ->
                Box(Modifier.fillMaxWidth().height(72.dp), Alignment.Center) {
                    if (isLoading) AppCircularProgressIndicator(Modifier.size(22.dp))
                }

            else -> {
                // Principal primero, luego favoritos, luego por precio ascendente.
                val ventas = presentaciones
                    .filter { it.tipoPresentacion.equals("VENTA", ignoreCase = true) && it.activo && (it.precioVenta?.signum() ?: 0) > 0 }
                    .sortedWith(
                        compareByDescending<PresentacionProductoResponse> { it.esPrincipal }
                            .thenByDescending { it.precioFavorito == true }
                            .thenBy { it.precioVenta?.toString()?.toDoubleOrNull() ?: 0.0 }
                    )

                // An empty result here means presentations exist but none passes the filter. For
                // example, the sample product's "Fardo" is an inventory presentation with no
                // price, so it is excluded.
                if (ventas.isEmpty()) {
                    AppText(
                        "Este producto no tiene presentaciones de venta con precio.",
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 4.dp, vertical = Dimens.spaceMedium)
                    )
                } else {
                    // With the sample data the order is "Unidad" (principal, 12.50), then "Bandeja
                    // x6" (70.00), then "Caja" (250.00). The last two are ordered only by
                    // ascending price, because neither is principal or favorite.
                    ventas.forEach { PrecioVentaCard(it) }
                }
            }
        }
    }
}

// Section header: an icon beside a title and a subtitle.
@Composable
fun SeccionEncabezado(icono: ImageVector, titulo: String, subtitulo: String) {
    val cs = AppTheme.colorScheme
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // The title and subtitle column is not weighted, so long texts take their natural width
        // inside the row.
        AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(Dimens.iconSize), tint = cs.primary)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            AppText(text = titulo, style = AppTheme.typography.labelLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            AppText(text = subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}

/**
 * Dialog modal con el precio a cada nivel de la escala de subdivisión de la presentación.
 *
 * La primera fila es la propia presentación con su [precio]. Cada subdivisión muestra ese precio
 * dividido entre la cantidad acumulada de piezas hasta ese nivel; si la cantidad del nivel no es
 * positiva, o la división no da resultado, el precio del nivel es cero.
 */
@Composable
internal fun PrecioPorSubdivisionDialog(
    nombre: String,
    precio: Decimal?,
    subdivisiones: List<SubdivisionItem>,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The scale is rebuilt only when the name, the price or the subdivision list changes, so
    // recompositions of the dialog reuse the computed rows.
    val escala = remember(nombre, precio, subdivisiones) {
        buildList {
            // Primera fila: la propia presentación con su precio.
            add(Triple(
                nombre,
                if (subdivisiones.isNotEmpty()) "Contiene ${subdivisiones[0].cantidad} ${subdivisiones[0].nombre}"
                else "Nivel más pequeño",
                precio,
            ))
            // Filas siguientes: acumula la cantidad de cada subdivisión para repartir el precio.
            var productoAcumulado = 1L
            // With price 250 and subdivisions BANDEJA×4 then UNIDAD×6, the rows are (presentation,
            // "Contiene 4 BANDEJA", 250), then (BANDEJA, "Contiene 6 UNIDAD", about 250/4), then
            // (UNIDAD, "Nivel más pequeño", about 250/24).
            subdivisiones.forEachIndexed { index, subdivision ->
                productoAcumulado *= subdivision.cantidad
                // Once a level has zero quantity, the running product stays zero for every deeper
                // level, so from that point on the outcome depends on how aproxEntre handles a
                // zero divisor.
                val precioNivel = if (subdivision.cantidad > 0)
                    // A null presentation price or a null division result both become zero here,
                    // so only the first row can carry a null price.
                    precio?.aproxEntre(Decimal(productoAcumulado.toString())) ?: Decimal.ZERO
                else
                    Decimal.ZERO
                // Each row describes what the next level contains, and the last subdivision is
                // labelled as the smallest level.
                val contenidoDescripcion = subdivisiones.getOrNull(index + 1)
                    ?.let { "Contiene ${it.cantidad} ${it.nombre}" }
                    ?: "Nivel más pequeño"
                add(Triple(subdivision.nombre, contenidoDescripcion, precioNivel))
            }
        }
    }

    // The dialog body is capped at 360 dp wide, and dismissal goes through both AppDialog and the
    // close button below.
    AppDialog(onDismiss) {
        Column(
            modifier = Modifier
                .widthIn(max = 360.dp)
                .padding(AppTheme.spacing.lg),
            verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.lg),
        ) {
            // Cabecera: ícono contextual, título y subtítulo con el nombre de la presentación.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.md),
            ) {
                AppIcon(AppIcons.inventory, contentDescription = null, tint = cs.primary)
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = "Precio por nivel",
                        style = ty.labelLarge,
                        color = cs.onSurface,
                    )
                    Text(
                        text = nombre,
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // The stronger dividers frame the list, while the lighter ones between rows come from
            // the loop below.
            HorizontalDivider(color = cs.outline.copy(alpha = 0.4f), thickness = 0.5.dp)

            // Una fila por nivel: nombre + "Contiene N Unidad" a la izquierda, precio a la derecha.
            escala.forEachIndexed { index, (nombreNivel, contenidoDescripcion, precioNivel) ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(AppTheme.spacing.xxxs),
                    ) {
                        Text(
                            text = nombreNivel,
                            style = ty.bodySmall,
                            color = cs.onSurface,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            text = contenidoDescripcion,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The em dash only applies to the first row, when the presentation itself has
                    // no price, because every subdivision row already holds a non-null value.
                    Text(
                        text = precioNivel?.let { formatCurrencyWithSymbol(it) } ?: "—",
                        style = ty.bodySmall,
                        color = cs.onSurface,
                    )
                }
                // No separator is drawn after the last level, so the closing divider is not
                // doubled.
                if (index < escala.lastIndex) {
                    HorizontalDivider(color = cs.outline.copy(alpha = 0.22f), thickness = 0.5.dp)
                }
            }

            HorizontalDivider(color = cs.outline.copy(alpha = 0.4f), thickness = 0.5.dp)

            // Botón de cierre.
            Surface(
                onClick = onDismiss,
                shape = AppTheme.shapes.small,
                color = cs.surfaceVariant,
            ) {
                Box(
                    modifier = Modifier.padding(
                        horizontal = AppTheme.spacing.xl,
                        vertical = AppTheme.spacing.md,
                    ),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.sm),
                    ) {
                        AppIcon(AppIcons.check, contentDescription = null, tint = cs.primary)
                        Text("Cerrar", style = ty.labelMedium, color = cs.onSurface)
                    }
                }
            }
        }
    }
}

/**
 * Factory function para crear objetos PresentacionProductoResponse manualmente.
 *
 * Útil para previews.
 *
 * @param id ID de la presentación
 * @param nombre Nombre visible de la presentación
 * @param factor Factor de conversión (cantidad de items por presentación)
 * @param precio Precio de venta en formato string decimal
 * @param tipo Tipo de presentación: "VENTA" o "INVENTARIO"
 * @param principal true si es la presentación principal
 * @param favorito true si la presentación está marcada como favorita
 * @param oferta Precio promocional (si aplica); si se da, la presentación queda marcada en oferta
 * @param alterno Precio alternativo (si aplica)
 * @param subdivisiones JSON string de subdivisiones (ej: `[{"nombre":"unidad","cantidad":1}]`)
 * @param activo true si la presentación está activa
 * @param codigo Código de barras asociado
 * @return PresentacionProductoResponse con valores de ejemplo
 */
fun presentacionEjemplo(
    id: Long,
    nombre: String,
    factor: String,
    precio: String?,
    tipo: String = "VENTA",
    principal: Boolean = false,
    favorito: Boolean = false,
    oferta: String? = null,
    alterno: String? = null,
    subdivisiones: String? = null,
    activo: Boolean = true,
    codigo: String? = null,
): PresentacionProductoResponse = PresentacionProductoResponse(
    id                  = id,
    productoId          = 1L,
    nombrePresentacion  = nombre,
    factorConversion    = Decimal(factor),
    tipoPresentacion    = tipo,
    esPrincipal         = principal,
    codigoBarras        = codigo,
    precioVenta         = precio?.let { Decimal(it) },
    precioDescuento     = alterno?.let { Decimal(it) },
    precioOferta        = oferta?.let { Decimal(it) },
    precioFavorito      = favorito,
    activoOferta        = oferta != null,
    activo              = activo,
    unidadNombre        = "Unidad",
    unidadAbreviatura   = "UND",
    subdivisionesInformativas = subdivisiones,
)

/**
 * Datos mock para previews.
 *
 * Proporciona:
 * - Producto con sus datos básicos, precios y datos de confirmación y cambio
 * - 4 presentaciones simuladas (con precio alterno, oferta con subdivisiones y una de inventario)
 *
 * No simula llamadas al backend, solo datos estáticos.
 *
 * @return ProductoDetailCompleteFull con unidad + 4 presentaciones
 */
fun productoDetalleEjemplo(): ProductoDetailCompleteFull = ProductoDetailCompleteFull(
    producto = ProductoDetalleBasicoResponse(
        id                  = 1L,
        codigoInterno       = "COD-00123",
        nombre              = "Coca-Cola 600 ml",
        nombreFacturacion   = "COCA COLA 600ML",
        descripcion         = "Bebida gaseosa en botella plástica.",
        notaInterna         = "Pedir solo los martes",
        etiquetas           = "gaseosa, refresco, frío",
        ubicacion           = "Pasillo 3",
        controlaStock       = true,
        stockActual         = Decimal("48"),
        fechaRegistro       = "2026-08-08T17:38:04",
        ultimoCambio        = "Cambio de precio de venta",
        departamentoNombre  = "Bebidas",
        categoriaNombre     = "Gaseosas",
        unidadMedidaNombre  = "Unidad",
        marcaNombre         = "Coca-Cola",
        proveedorPrincipalNombre = "Distribuidora Central",
        precioCosto         = Decimal("6.50"),
        creadoPorNombre     = "Marta Ruiz",
        modificadoPorNombre = "Jorge Díaz",
    ),
    presentaciones = listOf(
        presentacionEjemplo(1L, "Unidad",    "1",  "12.50", principal = true,  favorito = true,  codigo = "7401005000123"),
        presentacionEjemplo(2L, "Bandeja x6","6",  "70.00", alterno = "65.00"),
        presentacionEjemplo(3L, "Caja",      "24", "250.00", oferta = "220.00",
            subdivisiones = """[{"id":1,"nombre":"BANDEJA","cantidad":4},{"id":2,"nombre":"UNIDAD","cantidad":6}]"""),
        presentacionEjemplo(4L, "Fardo",     "24", null, tipo = "INVENTARIO"),
    ),
)

// ── Preview ──────────────────────────────────────────────────────────────────

@Preview(name = "Vista rápida del producto", widthDp = 360, heightDp = 900)
@Composable
private fun ProductoResumenPreview() {
    // Preview of the full panel with the product selected by id 1 and the sample detail, wrapped
    // in the app theme so AppTheme values resolve.
    TiendaAppSaaSTheme { ProductoResumenContent(ProductoUiState(selectedId = 1L, detalle = productoDetalleEjemplo()), ProductoResumenCallbacks()) }
}

/**
 * Reads the flag that controls whether subdivisions are shown, taking the MutableState itself so
 * the caller observes it during composition.
 */
private fun precioVentaCardLambda4(mostrarSubdivisiones: MutableState<Boolean>): Boolean {
    return mostrarSubdivisiones.value
}

/**
 * Writes the same flag; setting it triggers recomposition of any reader of the state.
 */
private fun precioVentaCardLambda5(mostrarSubdivisiones: MutableState<Boolean>, valor: Boolean) {
    mostrarSubdivisiones.value = valor
}

/**
 * Close icon button wired to the panel's close callback, with an accessible "Cerrar" description
 * on the icon itself.
 */
@Composable
private fun productoResumenContentLambda000(callbacks: ProductoResumenCallbacks, cs: ColorScheme) {
    AppIconButton(onClick = callbacks.onCerrar) {
        AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
    }
}


/**
 * Entry point of the summary panel. The loading, error and photo states all come from
 * ProductoUiState, and user actions go out through the callbacks. The inventory level and the cost
 * flag can be overridden by the caller, and otherwise default to no existence visibility and
 * state.costosVisibles.
 */
@Composable
fun ProductoResumenContent(
    state: ProductoUiState,
    callbacks: ProductoResumenCallbacks,
    modifier: Modifier = Modifier,
    nivel: NivelInventario = NivelInventario.NINGUNO,
    mostrarCostos: Boolean = state.costosVisibles,
) {
    val cs = MaterialTheme.colorScheme
    val fotosCtrls = state.page.content
    // The listing row is looked up again only when the selection or the page content changes. A
    // selected id not present in the current page yields null, and the panel then relies on the
    // detail alone.
    val fila = remember(state.selectedId, fotosCtrls) {
        state.selectedId?.let { sid -> fotosCtrls.firstOrNull { it.id == sid } }
    }
    val detalle = state.detalleActual

    // The title prefers the detail name, then the listing name, and falls back to "Producto" so
    // the header never renders empty.
    val nombre = detalle?.producto?.nombre ?: fila?.nombre ?: "Producto"
    val p = detalle?.producto

    val puedeVerDetalle = true

    AppElevatedCard(
        modifier = modifier.fillMaxHeight()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceMedium,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceMedium
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            AppText(
                text = nombre,
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.titleMedium
            )
            AppToolbarButton(
                onClick = callbacks.onRecargar,
                icon = AppIcons.refresh,
                description = "Recargar",
                enabled = !state.isDetalleLoading
            )
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(
                    onClick = callbacks.onCerrar,
                    iconSemanticsLabel = "Cerrar"
                ) {
                    AppIcon(AppIcons.close, contentDescription = null, tint = cs.onSurfaceVariant)
                }
            }
        }

        // The thin bar only marks a reload over existing detail; the first load is shown by the
        // spinner in the price section instead.
        if (detalle != null && state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Without a selection, only the header is drawn: this returns from the card content before
        // photos, prices and data.
        val selectedId = state.selectedId ?: return@AppElevatedCard
        // The detail image URL wins over the listing thumbnail, and it may be null when neither
        // has one.
        val urlImagenFull = detalle?.urlImagenFull ?: fila?.urlImagen

        ProductoFotosCarrusel(
            productoId = selectedId,
            nombre = nombre,
            principalUrl = urlImagenFull,
            // Fotos cargadas para otro producto no se muestran
            fotos = state.fotos.takeIf { state.fotosProductoId == selectedId } ?: emptyList(),
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.productoPanelFotoHeight),
            principalCaption = "Principal"
        )

        // Everything below the photos scrolls as one column, so long price lists and data rows
        // share a single scroll position.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            // The chip row is emitted only when at least one flag is set, so no empty row adds
            // spacing to the column.
            if (p != null && (p.esServicio || p.precioAbierto || p.ventaBloqueada)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top
                ) {
                    if (p.ventaBloqueada) ClasificacionChip("Venta bloqueada", AppIcons.lock)
                    if (p.esServicio) ClasificacionChip("Servicio", AppIcons.build)
                    if (p.precioAbierto) ClasificacionChip("Precio abierto", AppIcons.localOffer)
                }
            }

            // Loading and error are forwarded only while the detail is absent. A failed reload
            // therefore keeps showing the prices already loaded instead of replacing them with an
            // error view.
            PreciosVentaResumen(
                presentaciones = detalle?.presentaciones,
                isLoading = detalle == null && state.isDetalleLoading,
                error = if (detalle == null) state.detalleError else null,
                onReintentar = callbacks.onRecargar
            )

            if (puedeVerDetalle) {
                AppButton(
                    onClick = callbacks.onVerDetalleCompleto,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    AppIcon(AppIcons.openInFull, contentDescription = null, modifier = Modifier.size(Dimens.iconSmall))
                    AppText("Ver detalle completo")
                }
            }

            // The data sections need at least one source; with neither, the panel shows only the
            // header, the photos, the prices section and the button.
            if (fila != null || p != null) {
                DatosResumen(
                    fila = fila,
                    p = p,
                    nivel = nivel,
                    mostrarCostos = mostrarCostos
                )
            }
        }
    }
}

// ══════════════════════════════════════════════════════════════════════
// RESUMEN — PRECIOS DE VENTA
// ══════════════════════════════════════════════════════════════════════

/** Presentaciones que participan en venta (CONTENEDOR se excluye). */
private fun List<PresentacionProductoResponse>.paraVenta(): List<PresentacionProductoResponse> =
    filter { it.tipoPresentacion != "CONTENEDOR" }

// Rows of the product summary's data section: code, category, stock, status and cost.
// Blank values are shown as an em dash.
@Composable
private fun ColumnScope.datosResumenCodigoCategoria(codigo: String, categoria: String) {
    // Both rows always render, and blank values become an em dash.
    FilaResumen(AppIcons.QrCode2, "Código", codigo.ifBlank { "—" })
    FilaResumen(AppIcons.Category, "Categoría", categoria.ifBlank { "—" })
}

/**
 * The status row is always present, while the stock row depends on the flag computed in
 * DatosResumen. The stock text comes from stockConUnidad and uses tabular figures via monto.
 */
@Composable
private fun ColumnScope.datosResumenStockEstado(muestraStock: Boolean, stock: Decimal, unidad: String, activo: Boolean) {
    if (muestraStock) {
        FilaResumen(AppIcons.Straighten, "Stock disponible", stockConUnidad(stock, unidad), monto = true)
    }
    // The icon and the text switch together, so an inactive product shows the cancel icon with
    // "Inactivo".
    FilaResumen(
        if (activo) AppIcons.CheckCircle else AppIcons.Cancel,
        "Estado",
        if (activo) "Activo" else "Inactivo")
}

@Composable
private fun ColumnScope.datosResumenCosto(costo: Decimal, mostrarCostos: Boolean) {
    // The visibility flag is passed through to costoConSimbolo, which decides how the amount is
    // rendered.
    FilaResumen(AppIcons.Payments, "Costo de referencia", costoConSimbolo(costo, mostrarCostos), monto = true)
}

// Body of the subdivision price dialog: a title, a scrollable list of subdivision rows
// with icon, name, detail and amount, and a close button.
@Composable
private fun PrecioPorSubdivisionDialogContent(
    nombre: String,
    ty: Typography,
    cs: ColorScheme,
    nodos: List<Triple<String, String, Decimal>>,
    onDismiss: () -> Unit,
) {
    // Each node is a triple of level name, detail text and amount. The first node is highlighted
    // in the primary color as the presentation itself.
    Column(
        modifier = Modifier.padding(Dimens.DialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        AppText(
            "Precio por subnivel — $nombre",
            style = ty.titleMedium,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        // weight with fill=false lets this list shrink to its content but never push the close
        // button off screen, and it scrolls when the levels exceed the available height.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
        ) {
            // Each row pairs a timeline column (circle plus connector) with the texts, and the
            // connector is omitted on the last row.
            nodos.forEachIndexed { i, (nivel, nombreNodo, precio) ->
                val esUltimo = i == nodos.lastIndex
                // Línea de tiempo vertical; IntrinsicSize.Min ajusta la línea gris al alto de la fila.
                Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    Column(
                        modifier = Modifier.fillMaxHeight(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The first node uses a tinted primary circle and a different icon, which
                        // marks the top level apart from the subdivisions.
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(
                                    if (i == 0) cs.primary.copy(alpha = 0.16f)
                                    else cs.onSurface.copy(alpha = 0.06f),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            AppIcon(
                                if (i == 0) AppIcons.Inventory2 else AppIcons.Category,
                                null,
                                Modifier.size(14.dp),
                                if (i == 0) cs.primary else cs.onSurfaceVariant,
                            )
                        }
                        // The connector fills the remaining row height because the row is measured
                        // at IntrinsicSize.Min and the column uses fillMaxHeight.
                        if (!esUltimo) {
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .width(2.dp)
                                    .padding(vertical = 2.dp)
                                    .background(appDividerColor),
                            )
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    // The 14 dp bottom padding spaces rows apart and also lengthens the connector;
                    // the last row drops it so the list ends flush.
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(bottom = if (esUltimo) 0.dp else 14.dp),
                    ) {
                        AppText(
                            nivel,
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        AppText(
                            nombreNodo,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                        // Amounts use tabular figures via TNUM so the digits line up vertically
                        // across rows.
                        AppText(
                            formatCurrencyWithSymbol(precio),
                            style = ty.bodyMedium.merge(TNUM),
                            fontWeight = FontWeight.Bold,
                            color = if (i == 0) cs.primary else cs.onSurface,
                        )
                    }
                }
            }
        }
        // The close action is right-aligned outside the scrolling list, so it stays reachable with
        // many levels.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            AppTextButton(onDismiss) {
                AppText("Cerrar")
            }
        }
    }
}
