/*
 * Shows a scrollable page listing the legal documents, one clickable row per DocumentoLegal entry,
 * and opens the chosen document's url through the platform URI handler. LegalScreen builds the
 * open callback from LocalUriHandler and hands it to LegalContent, which holds no state of its
 * own, so previews can pass a no-op instead. LegalContent walks the enum entries in declaration
 * order and turns each into a LegalFila row, with its icon from icono(). A row's click sends its
 * own document back through that callback.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.legal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Pestaña "Legal": índice de los documentos públicos (términos, privacidad y eliminar
 * cuenta), cada uno sobre su URL pública; se abren en el navegador.
 */
@Composable
fun LegalScreen() {
    val uriHandler = LocalUriHandler.current
    // The callback is remembered per uriHandler, so recompositions reuse the same lambda.
    // runCatching absorbs any exception from openUri, so a link the platform cannot open does
    // nothing instead of crashing. The trailing Unit makes the lambda return Unit rather than the
    // Result.
    val onAbrir = remember(uriHandler) {
        { doc: DocumentoLegal -> runCatching { uriHandler.openUri(doc.url) }; Unit }
    }
    // LegalContent gets only the callback, which keeps its rendering separate from the platform
    // handler.
    LegalContent(onAbrir = onAbrir)
}

@Composable
internal fun LegalContent(onAbrir: (DocumentoLegal) -> Unit) {
    val colors = AppTheme.colorScheme
    val tipografia = AppTheme.typography
    AppSurface(
        modifier = Modifier.fillMaxSize(),
        color = colors.background,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            Column {
                AppText("Legal", style = tipografia.headlineMedium, color = colors.onSurface, fontWeight = FontWeight.Bold)
                AppText(
                    "Términos de uso, privacidad y eliminar cuenta. Se abren en el navegador.",
                    style = tipografia.bodyMedium,
                    color = colors.onSurfaceVariant,
                )
            }
            // Grupo de filas sobre el fondo plano, separado por divisores.
            AppElevatedCard(modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth()) {
                // A divider goes only before rows after the first, so three entries give two
                // dividers, each inset 54dp from the start edge.
                DocumentoLegal.entries.forEachIndexed { index, doc ->
                    if (index > 0) AppDivider(modifier = Modifier.padding(start = 54.dp))
                    LegalFila(
                        icon = doc.icono(),
                        titulo = doc.titulo,
                        detalle = doc.detalle,
                        onClick = remember(onAbrir, doc) { { onAbrir(doc) } },
                    )
                }
            }
        }
    }
}

/** Icono asociado a cada documento legal. */
private fun DocumentoLegal.icono() = when (this) {
    // The when is an expression over the enum, so it must cover every entry, and a new
    // DocumentoLegal value will not compile until it gets an icon here.
    DocumentoLegal.TERMINOS -> AppIcons.description
    DocumentoLegal.PRIVACIDAD -> AppIcons.privacyTip
    DocumentoLegal.ELIMINAR_CUENTA -> AppIcons.noAccounts
}

/** Fila de la lista: icono + título/detalle a la izquierda, indicador de apertura a la derecha. */
@Composable
private fun LegalFila(icon: ImageVector, titulo: String, detalle: String, onClick: () -> Unit) {
    val colors = AppTheme.colorScheme
    val tipografia = AppTheme.typography
    // clickable comes before padding, so the padded area is part of the click target too, and the
    // hover and pointer modifiers cover the same bounds.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .appHover()
            .desktopPointer()
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The leading icon has no description because the title text next to it already names the
        // row.
        AppIcon(icon, contentDescription = null, tint = colors.onSurfaceVariant)
        // weight(1f) gives the text column all leftover width, which pushes the open-in-browser
        // icon to the end edge.
        Column(modifier = Modifier.weight(1f)) {
            AppText(titulo, style = tipografia.bodyLarge, color = colors.onSurface, fontWeight = FontWeight.Medium)
            AppText(detalle, style = tipografia.bodySmall, color = colors.onSurfaceVariant)
        }
        AppIcon(
            AppIcons.openInNew,
            contentDescription = "Abrir en el navegador",
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = colors.onSurfaceVariant,
        )
    }
}

/**
 * At 900dp wide the preview is wider than the card's 640dp cap, so it shows the card at its
 * maximum width. The no-op callback means clicks do nothing here.
 */
@Preview(name = "Legal", widthDp = 900, heightDp = 420)
@Composable
private fun LegalPreview() { TiendaAppSaaSTheme { LegalContent(onAbrir = {}) } }

/**
 * Same layout rendered with ThemeMode.DARK, to check the colour roles in the dark scheme.
 */
@Preview(name = "Legal oscuro", widthDp = 900, heightDp = 420)
@Composable
private fun LegalDarkPreview() { TiendaAppSaaSTheme(ThemeMode.DARK) { LegalContent(onAbrir = {}) } }
