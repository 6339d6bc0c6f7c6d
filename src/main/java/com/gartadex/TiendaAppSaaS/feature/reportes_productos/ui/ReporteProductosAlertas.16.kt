package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

@Composable
private fun Explicacion(texto: String) { // Texto de apoyo bajo el título del reporte.
    AppText(
        text = texto,
        style = AppTheme.typography.bodyMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun VacioDetalle(texto: String) { // Mensaje cuando la alerta no tiene productos.
    AppText(
        text = texto,
        style = AppTheme.typography.bodyMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun Conteo(mostrados: Int, total: Long) { // "Mostrando N de M productos" o solo la cantidad.
    AppText(
        text =
            if (mostrados < total) "Mostrando $mostrados de $total productos (aparecerá más rápido)"
            else "$mostrados ${if (mostrados == 1) "producto" else "productos"}",
        style = MaterialTheme.typography.labelMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/** Lista con scroll propio para el detalle de una alerta. */
@Composable
private fun ListaDetalle(content: LazyListScope.() -> Unit) {
    // A LazyColumn needs a bounded height. The fixed 560.dp gives it one wherever it is placed,
    // and the list scrolls on its own inside that box.
    LazyColumn(
        modifier = Modifier.fillMaxWidth().height(560.dp),
        contentPadding = PaddingValues(bottom = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        content = content,
    )
}

@Composable
private fun PreciosSinAjustarDetalle(data: PreciosSinAjustar, pdf: BotonPdf) { // Cuerpo: explicación + filas (o vacío) + Descargar.
    // This is used only for the intro text, with pdf.modo as its input.
    val describir: (ModoAlza) -> String = {
        when (it) {
            ModoAlza.Ambos -> "recordá que no guardamos qué ganancia querés en cada alza"
            ModoAlza.Pesos -> "cada alza la sumamos a tu precio base, en pesos"
            ModoAlza.Porcentaje -> "cada alza la sumamos a tu precio base, en por ciento"
        }
    }
    val intro =
        "Estos productos se venden a su precio sin cambios ni descuentos, pero alguno de sus " +
            "precios por presentación (mayoreo, cliente recurrente o distribuidor) es igual o menor " +
            "al precio normal. Si querías una ganancia mayor a cambio del volumen, ese precio " +
            "solo iguala tu venta de todos los días."
    // Built from pdf.modo, so this text stays fixed while the toggle below changes the table and
    // each row's explanation.
    val explicacion =
        "$intro Ajustá el alza en una sola presentación y la app te muestra cuánto quedaría su " +
            "precio nuevo, para que decidas con el impacto real del cambio: ${describir(pdf.modo)}. " +
            "No guardamos ni sugerimos cambios en los precios."
    Explicacion(explicacion)
    // With no items, the toggle, the count and the list are skipped, but the download actions
    // still render.
    if (data.items.isEmpty()) {
        Spacer(Modifier.height(Dimens.spaceSmall))
        VacioDetalle(
            "Ningún producto tiene un precio por presentación igual o menor al precio normal. " +
                "Van a aparecer ofertas y descuentos fijos (que tienen el mismo precio todo el tiempo, " +
                "pero ese precio es menor que el normal): no los avisamos porque la falta de alza en " +
                "mayoreo o el incentivo a recurrentes y distribuidores es una decisión a propósito, " +
                "no un descuido."
        )
        // Sin productos, el PDF se puede descargar igual.
        Spacer(Modifier.height(Dimens.spaceSmall))
        pdf.Actions()
        return
    }
    Spacer(Modifier.height(Dimens.spaceSmall))
    // Seeded from pdf.modo only on first composition. With no key, a later pdf.modo does not reset
    // it, and plain remember loses the choice on a configuration change. The table and row texts
    // follow this local value.
    var modo by remember { mutableStateOf(pdf.modo) }
    SegmentedToggle(
        options = ModoAlza.entries,
        selected = modo,
        onSelected = { modo = it },
        label = { it.label },
    )
    Spacer(Modifier.height(Dimens.spaceSmall))
    // items may be a cut of the report, while total is the full count.
    Conteo(data.items.size, data.total)
    Spacer(Modifier.height(Dimens.spaceSmall))
    ListaDetalle {
        // Keys must be unique within the list, so data.items is expected to hold each productoId
        // once. A duplicate key makes the LazyColumn throw.
        items(data.items, key = { "p-${it.productoId}" }) { item ->
            PrecioSinAjustarFila(item, modo)
        }
    }
    Spacer(Modifier.height(Dimens.spaceSmall))
    pdf.Actions()
}

/** Fila del reporte: foto del producto + nombre + categoría, y abajo las presentaciones con precio a ajustar. */
@Composable
private fun PrecioSinAjustarFila(item: PrecioSinAjustarItem, modo: ModoAlza) {
    // Alguna presentación sigue por debajo de su precio sin ajuste aun con el alza compuesta.
    val considerarUnoMas =
        item.presentaciones.any { fila ->
            fila.precioAPorcentaje() - 10.0 < fila.precioSinAjuste - 0.005
        }
    // considerarUnoMas only appends a closing sentence. The table does not change with it.
    val explicacionAlza =
        when (modo) {
            ModoAlza.Ambos ->
                "Alza +$ALZA_RECOMENDADA % compuesto o ${recomendadoComoPesos(item.precioVenta)}. " +
                    "Gana más el que deje a tu presentación por arriba de su precio normal: recordá " +
                    "que el % compuesto también sube aunque el precio normal baje, porque su base es " +
                    "esa presentación, no tu precio base." + if (considerarUnoMas) " Considerá sumarle una cuota de recargo encima." else ""
            ModoAlza.Pesos ->
                "Alza +${recomendadoComoPesos(item.precioVenta)}. Sumar una cantidad igual es la " +
                    "forma más justa de igualarlo al precio base: si fijás el precio base en un número " +
                    "redondo, queda en cifras sin ajuste. Otra opción es dejarlo +$ALZA_RECOMENDADA % " +
                    "compuesto sobre el precio de cada presentación, que le gana a la plana." + if (considerarUnoMas) " Si solo querés que te convenga más seguido, dejá el recargo chico." else ""
            ModoAlza.Porcentaje ->
                "Alza +$ALZA_RECOMENDADA % compuesto. El porcentaje compuesto es la forma más " +
                    "justa de igualar el precio base: se calcula sobre el precio de cada " +
                    "presentación, así que también le gana a una suma plana. Otra opción es sumarle " +
                    "${recomendadoComoPesos(item.precioVenta)} (a las que queden en cifras sin " +
                    "ajuste)." + if (considerarUnoMas) " Si solo querés que te convenga más seguido, dejá el recargo chico." else ""
        }
    // Kept per row with rememberSaveable. Inside a LazyColumn item this state is restored by the
    // item key, so the dialog stays open after scrolling away and back or after a configuration
    // change.
    var calculadora by rememberSaveable { mutableStateOf(false) }
    if (calculadora) {
        AlzasPorPresentacionDialog(item, precioNormal = item.precioVenta, alzaMinima = recomendadoPesos(item.precioVenta), onDismiss = { calculadora = false })
    }
    FilaDeProducto(
        titulo = item.nombre,
        foto = item.foto,
        etiqueta = nombreCategoria(item.categoria),
    ) {
        ProductoFechaAlerta(item.fechaCreacionMillis)
        DatoCosto("Precio normal:", item.precioVenta.formateado(), destacado = false)
        Spacer(Modifier.height(Dimens.spaceSmall))
        TablaPresentaciones(item, modo)
        Spacer(Modifier.height(Dimens.spaceSmall))
        AppText(
            text = explicacionAlza,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(Dimens.spaceTiny))
        AppTextButton(onClick = { calculadora = true }) { AppText("Calcular alza por presentación") }
    }
}

/** Imagen compartida del producto si tiene; si no, un círculo con sus iniciales. */
@Composable
private fun FotoProductoAlerta(nombre: String, url: String?) {
    val cs = AppTheme.colorScheme
    val tamaño = 52.dp
    // A blank URL counts as no photo. The circle's semantics replace the initials text, so screen
    // readers hear "Foto de …" in both branches.
    if (url.isNullOrBlank()) {
        Box(
            modifier =
                Modifier
                    .size(tamaño)
                    .clip(CircleShape)
                    .background(colorProducto(nombre))
                    .clearAndSetSemantics { contentDescription = "Foto de $nombre" },
            contentAlignment = Alignment.Center,
        ) {
            AppText(
                text = inicialesProducto(nombre),
                style = AppTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = cs.onSecondaryContainer,
                maxLines = 1,
            )
        }
    } else {
        // Placeholder and error share one color, so a failed load looks like loading and never
        // falls back to the initials.
        AsyncImage(
            model = url,
            contentDescription = "Foto de $nombre",
            placeholder = ColorPainter(AppTheme.colorScheme.surfaceVariant),
            error = ColorPainter(AppTheme.colorScheme.surfaceVariant),
            modifier = Modifier.size(tamaño).clip(CircleShape).background(AppTheme.colorScheme.surfaceVariant),
        )
    }
}

/** Rótulo del dato + valor. */
@Composable
private fun DatoCosto(etiqueta: String, valor: String, destacado: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AppText(
            text = etiqueta,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(modifier = Modifier.width(4.dp))
        AppText(
            text = valor,
            style = if (destacado) MaterialTheme.typography.bodyMedium else MaterialTheme.typography.labelMedium,
            fontWeight = if (destacado) FontWeight.Bold else FontWeight.Normal,
            color = if (destacado) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Tabla de presentaciones con el precio que queda según el [modo] de alza. */
@Composable
private fun TablaPresentaciones(item: PrecioSinAjustarItem, modo: ModoAlza) {
    // There is exactly one value column besides the name. Ambos shows the compounded price. Pesos
    // and Porcentaje both show precioSinAjuste under the pesos heading.
    val mostrarPctSugerido = modo == ModoAlza.Ambos
    val mostrarSugerencia = modo != ModoAlza.Ambos

    Column {
        Row {
            // Every cell uses weight 1f in the header and the rows alike, so the columns stay
            // aligned at equal widths.
            CeldaNumero("Presentación", 1f, MaterialTheme.colorScheme.onSurfaceVariant, negrita = true)
            if (mostrarPctSugerido) {
                CeldaNumero("+$ALZA_RECOMENDADA % compuesto", 1f, MaterialTheme.colorScheme.primary, negrita = true)
            }
            if (mostrarSugerencia) {
                CeldaNumero(recomendadoComoPesos(item.precioVenta), 1f, MaterialTheme.colorScheme.primary, negrita = true)
            }
        }
        item.presentaciones.forEach { fila ->
            Row {
                // A presentation with no nombre is shown as the general one.
                CeldaNumero(fila.nombre?.let { nombreUnidad(it) } ?: "General", 1f, MaterialTheme.colorScheme.onSurfaceVariant)
                if (mostrarPctSugerido) {
                    CeldaNumero(fila.precioAPorcentaje().formateado(), 1f, MaterialTheme.colorScheme.onSurface)
                }
                if (mostrarSugerencia) {
                    CeldaNumero(fila.precioSinAjuste.formateado(), 1f, MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}

/** Celda de la tabla de presentaciones con el ancho relativo [peso]. */
@Composable
private fun RowScope.CeldaNumero(texto: String, peso: Float, color: Color, negrita: Boolean = false) {
    AppText(
        text = texto,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = if (negrita) FontWeight.Bold else FontWeight.Normal,
        color = color,
        modifier = Modifier.weight(peso),
    )
}

@Composable
private fun SinRotarDetalle(data: SinRotar, pdf: BotonPdf) { // Cuerpo: explicación + filas (o vacío) + Descargar.
    Explicacion(
        "Estos productos están en tu tienda, pero no tuvieron ninguna venta en la selección " +
            "y tampoco los agregaron a una venta (que entraría como venta pendiente). Por " +
            "eso no mostramos días de cobertura: sin salidas no hay promedio de venta diaria " +
            "y no tendría sentido. El % indica qué parte de tus productos están en este caso."
    )
    if (data.items.isEmpty()) {
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))
        VacioDetalle(
            "Todos tus productos tuvieron al menos una venta en la selección" + if (data.incluyePorAgregar) ", incluidos los que se agregaron a una venta." else ".",
        )
        // Igual se puede descargar el PDF.
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))
        pdf.Actions()
        return
    }
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    Conteo(data.items.size, data.total)
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    ListaDetalle {
        items(data.items, key = { "r-${it.productoId}" }) { item ->
            SinRotarFila(item)
        }
    }
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    pdf.Actions()
}

/** Ventas bajo costo en dos grupos, costo dudoso y pérdida real, cada uno con su encabezado. */
@Composable
private fun VentasBajoCostoDetalle(data: VentasBajoCosto, pdf: BotonPdf) {
    // Each item lands in exactly one group and keeps its order from data.items. Doubtful costs are
    // listed first.
    val dudosos = data.items.filter { it.esCostoDudoso }
    val reales = data.items.filter { !it.esCostoDudoso }
    // Qué productos tienen su detalle de ventas abierto; vacío por defecto.
    var abiertos by rememberSaveable { mutableStateOf(setOf<Long>()) }

    Explicacion(
        "• Costo dudoso: en una sola de las ventas de abajo, al capturar la venta se aplicó un " +
            "precio distinto al que tenía el producto. El margen de esas ventas sale solo del " +
            "cálculo (costo actual vs. el precio real: casi siempre el total real era de " +
            "aproximadamente el doble); probablemente hay un error en los márgenes del producto " +
            "en el sistema: revisá que los márgenes de tus productos estén correctos.\n" +
            "• Bajo costo: el producto se vendió por debajo de su costo, pero el precio que usó " +
            "fue el correcto. El alza es para cubrir tu costo. Casi siempre el precio cobrado " +
            "simplemente no ha seguido a los incrementos de tu proveedor; a veces es un descuento " +
            "olvidado o un producto de venta casi nula del que no conviene ni vale la pena " +
            "preocuparse.\n" +
            "La ganancia de una promoción (precio fijo menor al normal) es la misma de una venta " +
            "a precio normal; tiene un reporte para calcular el precio óptimo de tu promoción.",
    )
    // This checks the whole list, so the empty message appears only when both groups are empty.
    // Otherwise the empty group is just skipped.
    if (data.items.isEmpty()) {
        Spacer(Modifier.height(Dimens.spaceSmall))
        VacioDetalle("Ninguna venta quedó por debajo del costo en la selección.")
        Spacer(Modifier.height(Dimens.spaceSmall))
        pdf.Actions()
        return
    }
    ListaDetalle {
        // Un grupo: encabezado con su etiqueta propia + una fila desplegable por producto.
        fun grupo(id: String, lineas: List<VentaBajoCostoItem>, titulo: String, explicacion: String) {
            // An empty group adds neither a header nor rows.
            if (lineas.isEmpty()) return
            item("$id-encabezado") {
                EncabezadoGrupo(titulo, explicacion)
            }
            // Keys must be unique within one LazyColumn. The group prefix keeps them apart if the
            // same productoId appears in both groups, and the header key "d-encabezado" cannot
            // collide with a numeric id.
            items(lineas, key = { "$id-${it.productoId}" }) { linea ->
                FilaDesplegable(
                    abierto = linea.productoId in abiertos,
                    descripcion = "venta bajo costo de ${linea.nombreProducto}",
                    onClick = {
                        abiertos =
                            if (linea.productoId in abiertos) abiertos - linea.productoId else abiertos + linea.productoId
                    },
                    cabecera = { AppText(linea.nombreProducto, style = MaterialTheme.typography.labelMedium) },
                    detalle = { VentasBajoCostoDetalleVentas(linea) },
                )
            }
        }
        grupo(
            "d",
            dudosos,
            "Costo dudoso: revisá el catálogo",
            "El costo es más del doble de lo cobrado. Casi siempre es un factor o un costo mal capturado.",
        )
        grupo(
            "r",
            reales,
            "Bajo costo: revisá el precio",
            "Pérdida real: precio viejo, descuento o un costo que subió.",
        )
    }
    Spacer(Modifier.height(Dimens.spaceSmall))
    pdf.Actions()
}

/** Aviso de cuántas ventas quedaron sin mostrar. */
@Composable
private fun VentasRestantes(lineas: Int, mostradas: Int) {
    // Nothing is shown when every line is already shown. For example, lineas 5 and mostradas 3
    // gives "Otras 2 ventas…", and mostradas 0 gives "Ninguna de estas ventas se muestra".
    val restantes = lineas - mostradas
    if (restantes <= 0) return
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    val tabla =
        if (mostradas == 0) "Ninguna de estas ventas se muestra"
        else if (restantes == 1) "Otra venta tiene el mismo problema y no se muestra"
        else "Otras $restantes ventas tienen el mismo problema y no se muestran"
    AppText(
        text = "$tabla.",
        style = MaterialTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/** Encabezado de un grupo: título + explicación. */
@Composable
private fun EncabezadoGrupo(titulo: String, explicacion: String) {
    Column(modifier = Modifier.padding(top = Dimens.spaceSmall)) {
        AppText(text = titulo, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
        AppText(text = explicacion, style = MaterialTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Fila desplegable "Ver más / Ver menos" con animación.
 * El ítem es clicable completo; cabecera y detalle son contenido del dueño.
 */
@Composable
private fun FilaDesplegable(
    abierto: Boolean,
    descripcion: String,
    onClick: () -> Unit,
    cabecera: @Composable ColumnScope.() -> Unit,
    detalle: @Composable ColumnScope.() -> Unit,
) {
    val accion = if (abierto) "Ver menos" else "Ver más"
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(
                    role = Role.Button,
                    onClickLabel = accion,
                    onClick = onClick,
                    interactionSource = null,
                    indication = ripple(color = AppTheme.colorScheme.primary),
                )
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall)
                .semantics(mergeDescendants = true) { contentDescription = if (abierto) "Ocultar $descripcion" else "Ver $descripcion" },
    ) {
        cabecera()
        Spacer(Modifier.height(Dimens.spaceTiny))
        AppText(
            text = accion,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = AppTheme.colorScheme.primary,
        )
        // The detail is composed only while open or while its exit animation runs.
        AnimatedVisibility(
            visible = abierto,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                content = detalle,
            )
        }
    }
}
