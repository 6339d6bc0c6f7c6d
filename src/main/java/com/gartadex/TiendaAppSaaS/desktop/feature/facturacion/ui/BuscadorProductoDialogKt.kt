package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.fotoProductoFondo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import kotlin.Pair

/**
 * Product detail laid out as a fixed header, a scrollable body and a fixed footer.
 */
@Composable
private fun DetalleFijo(
    imagen: String?,
    nombre: String,
    cinta: String?,
    imagenIcono: ImageVector,
    datos: List<Pair<String, String>>,
    precio: String?,
    contenido: @Composable ColumnScope.() -> Unit,
    pie: @Composable ColumnScope.() -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Header and footer take their natural height and the middle column uses weight(1f), so only
    // the content scrolls and the footer stays visible. fillMaxSize gives the weight a bounded
    // height to share.
    Column(Modifier.fillMaxSize()) {
        // Cabecera fija: imagen + título + datos + precio.
        Row(
            Modifier.fillMaxWidth().padding(start = 20.dp, top = 18.dp, end = 48.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Clipping before the background keeps both the backdrop and the image within the
            // rounded shape.
            Box(
                Modifier.size(128.dp).clip(AppTheme.shapes.large).background(cs.fotoProductoFondo),
                contentAlignment = Alignment.TopStart
            ) {
                AppImagenRemota(
                    urlImagen = imagen,
                    descripcion = nombre,
                    modifier = Modifier.fillMaxSize(),
                    variante = VarianteImagen.FULL,
                    miniatura = VarianteImagen.THUMB,
                    contentScale = ContentScale.Fit
                ) { Icon(imagenIcono, contentDescription = null, tint = cs.onSurfaceVariant) }
            }
            // weight(1f) gives the text column the width left after the 128 dp image and the 16 dp
            // gap.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A null ribbon adds no badge and no spacing slot; the same holds for a null
                // price.
                cinta?.let {
                    AppText(
                        text = it,
                        modifier = Modifier.clip(AppTheme.badgeShape).background(cs.tertiaryContainer)
                            .padding(horizontal = 8.dp, vertical = 2.dp),
                        style = ty.labelSmall,
                        color = cs.onTertiaryContainer,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The name is capped at two lines so a long name cannot push the data rows and
                // price too far down.
                AppText(
                    text = nombre,
                    style = ty.titleMedium,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                // An empty list adds no rows. The value is cut to one line but the label is not,
                // so a long label narrows the value.
                for ((rotulo, valor) in datos) {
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
                precio?.let {
                    AppText(text = it, style = ty.titleLarge, color = cs.primary, fontWeight = FontWeight.Bold)
                }
            }
        }

        // Contenido específico, desplazable.
        Column(
            Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 4.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) { contenido() }

        // Pie fijo.
        Column(
            Modifier.fillMaxWidth().background(cs.surfaceContainerLow).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) { pie() }
    }
}
