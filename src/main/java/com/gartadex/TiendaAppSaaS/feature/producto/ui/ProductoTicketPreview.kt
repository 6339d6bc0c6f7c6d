/*
 * Builds a simulated receipt preview showing how a product's name prints on the ticket, in plain
 * and highlighted monospace lines. ticketVista decides which paper width, line format and
 * unit-price option apply: the company's saved ticket settings when present, otherwise the user's
 * free choice. TicketNombrePreview feeds those choices and the entered names into lineasTicket,
 * which lays out fixed-width columns with derecha, izquierda and envolver. The composable then
 * renders one line per text row inside the paper mock. columnasNombreCompacto is shared so the
 * description width matches between the COMPACTO layout and any other caller.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppTicketPaper

/**
 * Columnas que ocupa la descripción en el modo COMPACTO (el mismo cálculo se usa en
 * [lineasTicket]).
 */
internal fun columnasNombreCompacto(papel: PapelTicket, conPrecioUnitario: Boolean): Int {
    // The four compact columns are quantity, unit, description and total, plus an optional
    // unit-price column. The description gets whatever width the fixed columns and their
    // single-space separators leave.
    val totalCols = papel.columnas
    val dCant = if (papel == PapelTicket.MM80) 5 else 4
    val dSubtotal = if (papel == PapelTicket.MM80) 9 else 8
    val dPrecioUnit = if (conPrecioUnitario) dSubtotal else 0
    val espaciosEntreColumnas = 3 + if (conPrecioUnitario) 1 else 0
    // dCant is subtracted twice because the unit column reuses the quantity width. For example, on
    // MM80 with unit price and 48 columns: 48-5-5-9-9-4 = 16. The result is clamped to 1 so a
    // narrow paper never yields a zero or negative width.
    return (totalCols - dCant - dCant - dPrecioUnit - dSubtotal - espaciosEntreColumnas)
        .coerceAtLeast(1)
}

/** Papel/formato/PU aplicados a la simulación según haya configuración de la empresa. */
internal fun ticketVista(
    config: ConfiguracionTicketResponse?,
    papelLibre: PapelTicket,
    formatoLibre: FormatoTicket
): TicketVista = if (config != null) {
    // Any anchoPapel other than exactly "MM_80" falls back to MM58. A formatoLineaItem that
    // matches no enum name falls back to COMPACTO.
    TicketVista(
        papel = if (config.anchoPapel == "MM_80") PapelTicket.MM80 else PapelTicket.MM58,
        formato = FormatoTicket.entries.find { it.name == config.formatoLineaItem } ?: FormatoTicket.COMPACTO,
        conPU = config.mostrarPrecioUnitario,
        deEmpresa = true
    )
} else {
    // Without company settings the unit-price column is never shown. The free paper and format
    // choices are used as given.
    TicketVista(papelLibre, formatoLibre, conPU = false, deEmpresa = false)
}

@Composable
fun TicketNombrePreview(
    nombreProducto: String,
    nombreTicket: String,
    unidad: String,
    vista: TicketVista,
    onPapelLibre: (PapelTicket) -> Unit = {},
    onFormatoLibre: (FormatoTicket) -> Unit = {}
) {
    val colores = AppTheme.colorScheme
    val papel = vista.papel
    val formato = vista.formato
    val conPU = vista.conPU
    // The lines are recomputed only when one of these keyed inputs changes. colorResalte is
    // captured inside the block, so it comes from whatever theme was current at that time.
    val lineas = remember(nombreProducto, nombreTicket, unidad, papel, formato, conPU) {
        // Mismo criterio que el campo "Nombre para ticket": vacío => se usa el nombre completo.
        val nombre = nombreProducto.ifBlank { "Nombre del producto" }
        // The ticket name falls back to the full product name first, and only then to the
        // placeholder text.
        val nombreTk = nombreTicket.ifBlank { nombreProducto.ifBlank { "Nombre del producto" } }
        val uni = unidad.ifBlank { "UND" }
        val colorResalte = colores.primary.copy(alpha = 0.16f)
        lineasTicket(nombre, nombreTk, uni, papel, formato, conPU, colorResalte)
    }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Company settings are shown as read-only text. Selectable chips appear only in free
            // mode, and they report the user's choice back through the callbacks rather than
            // changing the view themselves.
            if (vista.deEmpresa) {
                AppText(
                    text = "Ticket de la empresa: ${papel.etiqueta}, ${formato.etiqueta.lowercase()}" +
                        if (conPU) ", con precio unitario" else "",
                    style = AppTheme.typography.bodySmall,
                    color = colores.onSurfaceVariant
                )
            } else {
                PapelTicket.entries.forEach { p ->
                    AppFilterChip(
                        selected = papel == p,
                        onClick = { onPapelLibre(p) },
                        label = { AppText(p.etiqueta) }
                    )
                }
                Spacer(Modifier.width(Dimens.SpaceSmall))
                FormatoTicket.entries.forEach { f ->
                    AppFilterChip(
                        selected = formato == f,
                        onClick = { onFormatoLibre(f) },
                        label = { AppText(f.etiqueta) }
                    )
                }
            }
        }
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The maximum paper width grows linearly with the column count. For a 32-column paper
            // this gives 32*7.6+40 = 283.2 dp.
            AppTicketPaper(modifier = Modifier.widthIn(max = (papel.columnas * 7.6 + 40).dp)) {
                // Each line is limited to one line of monospace text, so the character columns
                // built by lineasTicket stay aligned.
                lineas.forEach { linea ->
                    Text(
                        text = linea.texto,
                        modifier = Modifier.fillMaxWidth(),
                        style = AppTheme.typography.bodySmall.copy(
                            fontSize = 12.sp,
                            fontWeight = if (linea.negrita) FontWeight.Bold else FontWeight.Normal,
                            fontFamily = FontFamily.Monospace,
                            letterSpacing = 0.sp
                        ),
                        color = colores.onSurface,
                        textAlign = if (linea.centrada) TextAlign.Center else TextAlign.Start,
                        maxLines = 1
                    )
                }
            }
        }
        // The explanatory note appears only for DETALLADO and EXTENDIDO, because those formats
        // print nombreProducto and ignore nombreTicket.
        val nota = if (formato != FormatoTicket.COMPACTO) {
            "El formato ${formato.etiqueta.lowercase()} imprime el nombre completo del producto; el nombre para el ticket solo se usa en compacto."
        } else null
        nota?.let {
            AppText(
                text = it,
                style = AppTheme.typography.bodySmall,
                color = colores.onSurfaceVariant
            )
        }
    }
}

/**
 * Right-aligns to n columns. When the text is too long, its leading characters are dropped, so
 * "12345" in 3 columns becomes "345".
 */
private fun derecha(t: String, n: Int) = t.takeLast(n).padStart(n)
/**
 * Left-aligns to n columns. When the text is too long, its trailing characters are dropped.
 */
private fun izquierda(t: String, n: Int) = t.take(n).padEnd(n)

/**
 * Ajuste de palabra sobre el ancho real del papel. Una palabra más ancha que la línea se parte.
 */
private fun envolver(texto: String, ancho: Int): List<String> {
    // Greedy word wrap: each word joins the current line if it fits after a space, otherwise it
    // starts a new line.
    val lineas = mutableListOf<String>()
    var actual = ""
    // Splitting on single spaces and discarding empty pieces collapses runs of spaces into one.
    for (palabra in texto.split(" ").filter { it.isNotEmpty() }) {
        var p = palabra
        // An oversized word first flushes the pending line, then is emitted in full-width chunks.
        // For example, width 5 turns "abcdefghijk" into "abcde" and "fghij", and the leftover "k"
        // continues as the current line.
        while (p.length > ancho) {
            if (actual.isNotEmpty()) { lineas += actual; actual = "" }
            lineas += p.take(ancho)
            p = p.drop(ancho)
        }
        actual = if (actual.isEmpty()) p
        else if (actual.length + 1 + p.length <= ancho) "$actual $p"
        else { lineas += actual; p }
    }
    if (actual.isNotEmpty()) lineas += actual
    // Blank input still yields one empty line, so the layout always reserves a row for the name.
    return lineas.ifEmpty { listOf("") }
}

/**
 * Líneas de texto plano del ticket simulado según el formato. El nombre del ítem se resalta
 * con negrita y color de fondo.
 */
private fun lineasTicket(
    nombreProducto: String,
    nombreTicket: String,
    unidad: String,
    papel: PapelTicket,
    formato: FormatoTicket,
    conPU: Boolean,
    resalte: Color
): List<LineaVista> {
    val w = papel.columnas
    val mm80 = papel == PapelTicket.MM80
    // The separator spans exactly the paper's column count.
    val sep = AnnotatedString("-".repeat(w))
    val plano: (String) -> AnnotatedString = { AnnotatedString(it) }
    // Only the name segments use this style, so the user can see which text comes from the edited
    // field.
    val resaltado = { t: String ->
        buildAnnotatedString {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold, background = resalte)) { append(t) }
        }
    }

    return when (formato) {
        // Compacto: una fila por ítem con cantidad, unidad, nombre para ticket (truncado) y total.
        // Con PU lleva además la columna P.U.
        FormatoTicket.COMPACTO -> {
            val dCant = if (mm80) 5 else 4
            val dSubtotal = if (mm80) 9 else 8
            val nombre = columnasNombreCompacto(papel, conPU)
            val encabezado = buildString {
                append(derecha("CANT", dCant)); append(" "); append(izquierda(if (mm80) "UNID" else "UN", dCant))
                append(" "); append(izquierda("DESCRIPCION", nombre))
                if (conPU) { append(" "); append(derecha("P.U.", dSubtotal)) }
                append(" "); append(derecha("TOTAL", dSubtotal))
            }
            // The sample row uses fixed quantity 1 and amount 10.00. Only the truncated ticket
            // name is highlighted.
            val fila = buildAnnotatedString {
                append(derecha("1", dCant)); append(" "); append(izquierda(unidad, dCant))
                append(" "); append(resaltado(izquierda(nombreTicket, nombre)))
                if (conPU) { append(" "); append(derecha("10.00", dSubtotal)) }
                append(" "); append(derecha("10.00", dSubtotal))
            }
            listOf(
                LineaVista(sep),
                LineaVista(plano(encabezado)),
                LineaVista(sep),
                LineaVista(fila),
                LineaVista(sep)
            )
        }
        // Detallado: el nombre completo del producto va en líneas propias con ajuste de palabra,
        // seguido de la fila numérica con CANT, UNID, P.U., DESCU. y TOTAL.
        // El sobrante del papel se reparte en las columnas numéricas para ocuparlo completo.
        FormatoTicket.DETALLADO -> {
            val dCant = if (mm80) 5 else 4
            val dUnid = if (mm80) 6 else 4
            var dPU = if (mm80) 9 else 6
            var dDescu = if (mm80) 9 else 6
            var dSub = if (mm80) 9 else 7
            // The base widths plus four separators add up to 42 columns on MM80 and 31 on MM58.
            // Any columns left over are distributed; if there are none, nothing changes.
            val sobrante = w - (dCant + 1 + dUnid + 1 + dPU + 1 + dDescu + 1 + dSub)
            if (sobrante > 0) {
                // The leftover is split into thirds. Unit price and discount each get one third,
                // and the total gets the rest, including any remainder. For example, with a
                // leftover of 7, unit price and discount each gain 2 and the total gains 3.
                val extra = sobrante / 3
                dPU += extra; dDescu += extra; dSub += sobrante - 2 * extra
            }
            val encabezado = buildString {
                append(derecha("CANT", dCant)); append(" "); append(izquierda(if (mm80) "UNID" else "UN", dUnid))
                append(" "); append(derecha("P.U.", dPU)); append(" "); append(derecha("DESCU.", dDescu))
                append(" "); append(derecha("TOTAL", dSub))
            }
            val numeros = buildString {
                append(derecha("1", dCant)); append(" "); append(izquierda(unidad, dUnid))
                // The discount column is printed blank, padded to its width so the total still
                // lines up.
                append(" "); append(derecha("10.00", dPU)); append(" "); append(derecha("", dDescu))
                append(" "); append(derecha("10.00", dSub))
            }
            listOf(
                LineaVista(plano("DESCRIPCION"), negrita = true, centrada = true),
                LineaVista(sep),
                LineaVista(plano(encabezado)),
                LineaVista(sep)
            ) + envolver(nombreProducto, w).map { LineaVista(resaltado(it)) } + listOf(
                LineaVista(plano(numeros)),
                LineaVista(sep)
            )
        }
        // Extendido: el nombre completo con ajuste de palabra arriba; debajo, cantidad y P.U. en
        // una línea y el subtotal alineado a la derecha en la siguiente.
        FormatoTicket.EXTENDIDO -> {
            // The line is split into two halves. When the width is odd, the right half gets the
            // extra column; for example, 33 columns gives 16 on the left and 17 on the right.
            val mitad = w / 2
            // The unit is truncated if the quantity text would overflow the left half.
            val izq = izquierda("  CANT: 1 $unidad", mitad)
            val der = "P.UNIT: 10.00".padStart(w - mitad)
            val sub = "SUBTOTAL: 10.00".padStart(w - mitad)
            listOf(
                LineaVista(plano("DESCRIPCION"), negrita = true, centrada = true),
                LineaVista(sep)
            ) + envolver(nombreProducto, w).map { LineaVista(resaltado(it)) } + listOf(
                LineaVista(plano(izq + der)),
                LineaVista(plano(" ".repeat(mitad) + sub)),
                LineaVista(sep)
            )
        }
    }
}

@Preview(name = "Ticket del nombre", widthDp = 520, heightDp = 360)
@Composable
private fun TicketNombrePreviewPreview() {
    TiendaAppSaaSTheme {
        // Only the format is kept as state here, so the format chips change the preview. The paper
        // size stays MM80 because no paper callback is supplied.
        var formato by remember { mutableStateOf(FormatoTicket.COMPACTO) }
        TicketNombrePreview(
            nombreProducto = "Shampoo Anticaspa Head & Shoulders 400 ml",
            nombreTicket = "SHAMPOO",
            unidad = "ML",
            vista = ticketVista(null, PapelTicket.MM80, formato),
            onFormatoLibre = { formato = it }
        )
    }
}
