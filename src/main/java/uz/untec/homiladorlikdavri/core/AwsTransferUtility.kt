/*
 * Holds one process-wide TransferUtility for S3 transfers, built by init from an
 * AmazonS3ClientCustom and the given Context. Only the first init call builds it; later calls keep
 * it. getInstance throws IllegalStateException if init has not run.
 */
package uz.untec.homiladorlikdavri.core

import android.content.Context
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import uz.untec.homiladorlikdavri.util.awsglide.AmazonS3ClientCustom

object AwsTransferUtility {

    private var transferUtility: TransferUtility? = null

    fun init(context: Context) {
        if (transferUtility == null) {

            val credentials = BasicAWSCredentials("YOUR_ACCESS_KEY", "YOUR_SECRET_KEY")

            val s3Client = AmazonS3ClientCustom(
                credentials
            )

            transferUtility = TransferUtility.builder()
                .s3Client(s3Client)
                .context(context)
                .build()

        }
    }

    fun getInstance(): TransferUtility {
        return transferUtility ?: throw IllegalStateException()
    }
}
