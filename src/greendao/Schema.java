/*
 * Declares six greenDAO entities (a question bank, oral questions, exam lists, exam records, the
 * per-question items of a record, and short words), then writes their generated classes into the
 * directory named by the first argument. Each entity starts with a Long id from addIdProperty. The
 * record items are the only entity with a declared relation, a to-one link to their exam record.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;

/**
 * greenDAO model of the local database; run at build time (java Schema.java OUT_DIR) to generate
 * com.zalvizo.calapp.model.
 */
public class Schema {

    public static void main(String[] args) throws Exception {
        // Fully qualified because this class is itself named Schema; 1 is the schema version the
        // generated code carries.
        org.greenrobot.greendao.generator.Schema schema =
                new org.greenrobot.greendao.generator.Schema(1, "com.zalvizo.calapp.model");

        Entity question = schema.addEntity("DBQuestionBank");
        question.addIdProperty();
        for (String name : new String[]{"subject", "model", "chapter", "question", "questionPicUrl",
                "answera", "answerb", "answerc", "answerd", "answeraUrl", "answerbUrl", "answercUrl",
                "answerdUrl", "rightAnswer", "answerAnalysis", "selectType", "selectAnswer"}) {
            question.addStringProperty(name);
        }
        // notNull gives these two flags a NOT NULL column, unlike the nullable int columns that
        // follow.
        question.addBooleanProperty("isDo").notNull();
        question.addBooleanProperty("isRight").notNull();
        question.addIntProperty("isCollection");
        question.addIntProperty("isDoWrong");
        question.addStringProperty("modifyType");
        question.addIntProperty("version");

        Entity oral = schema.addEntity("DBOral");
        oral.implementsSerializable();
        oral.addIdProperty();
        oral.addIntProperty("subject");
        oral.addStringProperty("oralType");
        oral.addStringProperty("question");
        oral.addStringProperty("answer");
        oral.addIntProperty("modifyType").notNull();
        oral.addIntProperty("version");

        Entity examList = schema.addEntity("DBExamList");
        examList.addIdProperty();
        for (String name : new String[]{"subject", "model", "chapter", "examNum", "examTime", "passScore"}) {
            examList.addIntProperty(name);
        }

        Entity record = schema.addEntity("DBExamRecord");
        record.addIdProperty();
        record.addStringProperty("subject");
        record.addStringProperty("model");
        record.addStringProperty("chapter");
        record.addLongProperty("examTime");
        record.addIntProperty("rightNum");
        record.addIntProperty("wrongNum");
        record.addIntProperty("score");
        record.addBooleanProperty("isPass").notNull();

        Entity item = schema.addEntity("DBExamRecordItem");
        item.addIdProperty();
        // getProperty returns the built Property so it can serve as the foreign key of the
        // relation on the next line.
        Property recordId = item.addLongProperty("examRecordId").getProperty();
        item.addToOne(record, recordId, "examRecord");
        // A plain id column for a question with no relation declared, so the question is looked up
        // by this value rather than through a generated getter.
        item.addLongProperty("dbQuestionBankId");
        item.addBooleanProperty("isRight").notNull();
        item.addStringProperty("selectAnswer");

        Entity shortWords = schema.addEntity("DBShortWords");
        shortWords.addIdProperty();
        shortWords.addStringProperty("shortName");
        shortWords.addStringProperty("fullName");
        shortWords.addStringProperty("chineseName");

        // args[0] is required; running without an argument throws ArrayIndexOutOfBoundsException
        // before anything is written.
        new DaoGenerator().generateAll(schema, args[0]);
    }
}
