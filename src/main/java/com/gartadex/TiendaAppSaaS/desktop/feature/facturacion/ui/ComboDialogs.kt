package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import kotlin.math.roundToLong

private const val SURTIDO_GRILLA_COLUMNAS = 3

private val SURTIDO_GRILLA_MAX_ALTO = 340.dp

/** Sube la cantidad: paso fino si el mínimo es fraccionario, de 1 en 1 si no. */
internal fun subir(cantidad: Double, minimo: Double): Double =
    if (minimo < 1.0) incrementar(cantidad) else cantidad + 1.0

/** Baja la cantidad sin pasar del mínimo (o de 1 si no hay mínimo positivo). */
internal fun bajar(cantidad: Double, minimo: Double): Double {
    // Zero or a negative minimum falls back to a floor of 1, so the quantity never drops below one
    // unit.
    val limite = if (minimo > 0.0) minimo else 1.0
    // A minimum under 1 (including zero) uses the fine step. With minimum 0, the fine step still
    // stops at 1 because of the floor above.
    val bajada = if (minimo < 1.0) decrementar(cantidad) else cantidad - 1.0
    // A quantity already below the floor is raised to it, not kept. For example, 0.5 with minimum
    // 0.75 returns 0.75.
    return bajada.coerceAtLeast(limite)
}

/** Cantidad en diezmilésimas (entero exacto) para comparar/acumular sin errores de punto flotante. */
private fun Double.aFijo(): Long = (this * 10_000.0).roundToLong()

/**
 * Header for the combo dialogs: the photo or a placeholder, then the tag, name and subtitle, then
 * the close button.
 */
@Composable
private fun EncabezadoCombo(
    nombre: String,
    urlImagen: String,
    subtitulo: String,
    etiqueta: String,
    onCerrar: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 8.dp, top = 12.dp, bottom = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        AppSurface(
            shape = AppTheme.shapes.large,
            color = cs.fotoProductoFondo,
            modifier = Modifier.size(64.dp),
        ) {
            // An empty URL skips loading and shows a generic icon instead.
            if (urlImagen.isNotEmpty()) {
                AsyncImage(
                    model = urlImagen,
                    contentDescription = nombre,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                )
            } else {
                // The icon is decorative, since the name is already shown as text beside it.
                AppIcon(
                    imageVector = Icons.Default.Inventory2,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.fillMaxSize().padding(18.dp),
                )
            }
        }

        // The weight gives this column the remaining width, so long names cannot push the close
        // button out of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(
                text = etiqueta,
                modifier = Modifier
                    .clip(AppTheme.shapes.extraSmall)
                    .background(cs.tertiaryContainer)
                    .padding(horizontal = 6.dp, vertical = 1.dp),
                color = cs.onTertiaryContainer,
                fontWeight = FontWeight.SemiBold,
                style = ty.labelSmall,
            )
            AppText(
                text = nombre,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = ty.titleMedium,
            )
            AppText(
                text = subtitulo,
                color = cs.onSurfaceVariant,
                style = ty.labelSmall,
            )
        }

        AppTooltip("Cerrar (Esc)") {
            AppIconButton(onClick = onCerrar) {
                AppIcon(Icons.Default.Close, contentDescription = "Cerrar")
            }
        }
    }
}
