package com.nortavo.app.ui.screens
// TEMPORARY development scaffolding (signatures only); replaced by the real settings and service request code.
import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.nortavo.core.model.ServiceRequest
import com.nortavo.core.repository.AuthRepository
@Composable fun SettingsScreen(auth: AuthRepository, onBack: () -> Unit, onSignedOut: () -> Unit) {}
@Composable internal fun SettingsSection(title: String, content: @Composable ColumnScope.() -> Unit) {}
@Composable internal fun InfoRow(icon: ImageVector, label: String, value: String, valueColor: Color? = null) {}
@Composable internal fun LinkRow(icon: ImageVector, label: String, onClick: () -> Unit) {}
@Composable internal fun ToggleRow(icon: ImageVector, title: String, subtitle: String, checked: Boolean, enabled: Boolean, onCheckedChange: (Boolean) -> Unit) {}
internal fun openUrl(context: Context, url: String) {}
internal fun formatRenewalDate(iso: String): String = iso
@Composable fun ServiceRequestsScreen(onBack: () -> Unit, onOpen: (ServiceRequest) -> Unit, onNew: () -> Unit) {}
@Composable fun ServiceRequestDetailScreen(requestId: String, onBack: () -> Unit) {}
@Composable fun NewServiceRequestScreen(onBack: () -> Unit, onCreated: () -> Unit) {}
@Composable internal fun ServiceRequestCard(req: ServiceRequest, onClick: () -> Unit) {}
