/*
 * Holds the fixed content blocks for the buttons, icons and labels of the credential designer
 * dialog, each stored as a private top-level composable lambda. Each lambda is built once and
 * handed out as the same instance, so callers pass an unchanged argument on every recomposition.
 * Those with a RowScope receiver fit the content slot of Compose Material buttons, and the plain
 * ones fit icon or label slots.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private val descartarTextButtonLambda: @Composable RowScope.() -> Unit = {
            AppText("Descartar")
        }

private val guardarButtonLambda: @Composable RowScope.() -> Unit = {
                AppText("Guardar")
            }

private val cancelarOutlinedButtonLambda: @Composable RowScope.() -> Unit = {
                AppText("Cancelar")
            }

/**
 * Renders nothing, for a button or slot that needs a content lambda but should show no content.
 */
private val emptyRowLambda: @Composable RowScope.() -> Unit = {
                }

private val cancelarTextButtonLambda: @Composable RowScope.() -> Unit = {
                        AppText("Cancelar")
                    }

private val eliminarButtonLambda: @Composable RowScope.() -> Unit = {
                        AppText("Eliminar")
                    }

private val nuevaPlantillaOutlinedButtonLambda: @Composable RowScope.() -> Unit = {
                                AppText("Nueva plantilla")
                            }

/**
 * The icon gets a null content description because the text beside it already names the action.
 * The spacer keeps the icon and label apart by the small spacing dimension.
 */
private val editarDisenoOutlinedButtonLambda: @Composable RowScope.() -> Unit = {
                    AppIcon(AppIcons.edit, null, Modifier.size(Dimens.smallIconSize))
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppText("Editar diseño")
                }

/**
 * The icon carries its own content description because no visible text accompanies it.
 */
private val menosMargenIconLambda: @Composable () -> Unit = {
                        AppIcon(AppIcons.remove, "Menos margen")
                    }

private val masMargenIconLambda: @Composable () -> Unit = {
                        AppIcon(AppIcons.add, "Más margen")
                    }

private val descargarTextButtonLambda: @Composable RowScope.() -> Unit = {
            AppText("Descargar")
        }

/**
 * Only this label sets a font weight, so it shows in bold as a preview of the option it names.
 */
private val negritaTextLambda: @Composable () -> Unit = {
                                    AppText("Negrita", fontWeight = FontWeight.Bold)
                                }
