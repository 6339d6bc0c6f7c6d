package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Header of a settings card: an icon, a title and a subtitle laid out in a row.
@Composable
private fun CardHeader(icon: ImageVector, title: String, subtitle: String) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Clip comes before background so the fill takes the rounded shape; swapping them paints a
        // square.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // A 22dp icon centred in the 40dp box leaves 9dp on each side. It gets no content
            // description; the title beside it carries the meaning.
            AppIcon(icon, null, Modifier.size(22.dp), tint = cs.onPrimaryContainer)
        }
        // Weight 1 gives the text column whatever width the 40dp icon box and spacing leave, so a
        // long title or subtitle wraps instead of pushing past the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(title, style = ty.titleMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            AppText(subtitle, style = ty.bodyMedium, color = cs.onSurfaceVariant)
        }
    }
}
