package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import org.jetbrains.compose.resources.DrawableResource

/**
 * Vista de error para mostrar fallos en la carga de la pantalla.
 * Permite usar ya sea un vector de error (por defecto) o una imagen personalizada,
 * con un mensaje de error detallado y una acción de reintento.
 *
 * @param illustrationRes Si no es null, se muestra esta imagen en lugar del icono de error.
 * @param primaryButtonText Si es null, se asume la palabra "Reintentar" si hay callback onRefresh.
 */
@Composable
fun ErrorStateView(
    icon: ImageVector? = AppIcons.errorOutline,
    illustrationRes: DrawableResource? = null,
    illustrationSize: Dp = Dimens.stateIllustrationSize,
    title: String? = "Ocurrió un error",
    description: String = "",
    primaryButtonText: String? = "Reintentar",
    onPrimaryClick: (() -> Unit)? = null,
    isRefreshing: Boolean = false,
    onRefresh: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    containerColor: Color? = null,
) {
    // An explicit onPrimaryClick wins. Otherwise onRefresh drives the primary button, so passing
    // only onRefresh is enough to get a retry action.
    val effectiveOnPrimaryClick = onPrimaryClick ?: onRefresh
    // The fallback applies only when a caller passes null explicitly, because the parameter
    // already defaults to "Reintentar". With null text and no onRefresh, the text stays null even
    // if onPrimaryClick is given.
    val effectivePrimaryText = primaryButtonText ?: if (onRefresh != null) "Reintentar" else null

    StateViewContent(
        modifier = modifier,
        icon = icon,
        illustrationRes = illustrationRes,
        iconTint = MaterialTheme.colorScheme.error,
        title = title,
        description = description,
        primaryButtonText = effectivePrimaryText,
        onPrimaryClick = effectiveOnPrimaryClick,
        isRefreshing = isRefreshing,
        containerColor = containerColor,
        illustrationSize = illustrationSize,
    )
}

@Preview
@Composable
private fun ErrorStateViewPreview() {
    // The theme wrapper lets MaterialTheme.colorScheme.error resolve to the app's palette in the
    // preview.
    TiendaAppSaaSTheme {
        ErrorStateView(
            description = "Explicación larga para ver como se ajusta el texto y que no afecte al diseño"
        )
    }
}
